/*
 * Keeps the local sponsors table in step with the API and lets screens listen for updates. sync
 * pages through SponsorsService with PagedCall. Each received sponsor is either deleted or stored
 * in SponsorsRepository, and a local broadcast on ACTION is sent when paging completes. Screens
 * read with getAll or find and register through subscribe, paired with unsubscribe. onCreate must
 * run before sync, because it creates the service.
 */
package com.briterio.sponsors.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.sponsors.model.api.SponsorsService;
import com.briterio.sponsors.model.entity.Sponsors;
import com.briterio.sponsors.model.repository.SponsorsRepository;

import java.util.Calendar;
import java.util.List;

import retrofit.RetrofitError;

public class SponsorsDataProvider extends DBDataProvider
{
    private SponsorsService mDataService;
    /**
     * The class name doubles as the broadcast action, and INTENT_FILTER matches it for subscribe.
     */
    public static final String ACTION = SponsorsDataProvider.class.getName();
    public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    public SponsorsDataProvider()
    {
        super();
    }

    @Override
    public void onCreate(@NonNull Context context)
    {
        super.onCreate(context);

        mDataService = Api.get(getContext()).create(SponsorsService.class);
    }

    @NonNull
    private SponsorsRepository getSponsorsRepository()
    {
        return (SponsorsRepository) getRepository(Sponsors.class);
    }

    /**
     * Festival, edition and child edition are read once, so every page of the same run uses the
     * same values.
     */
    public void sync()
    {
        final Context context = getContext();
        final String festival = Api.festival(context);
        final String edition = Api.edition(context);
        final String childEdition = Api.childEdition(context);

        new PagedCall<Sponsors>()
        {
            @Override
            protected ApiResult<Sponsors> onCall(int page)
            {
                // Pages hold up to 100 items. Page 1 passes null, so the first request carries no
                // p parameter.
                return mDataService.getSponsorsData(
                        festival,
                        edition,
                        childEdition,
                        100,
                        page == 1 ? null : page
                );
            }

            @Override
            protected boolean onReceivedObject(@NonNull Sponsors object, @Nullable Calendar cal)
            {
                // A sponsor goes from the table if it has a deletion date or is unpublished. For
                // example, deleted_at empty and published false deletes the row without announcing
                // any date.
                if (!TextUtils.isEmpty(object.deleted_at) || object.published == false)
                {
                    if (!TextUtils.isEmpty(object.deleted_at))
                    {
                        announceModificationDate(object.deleted_at);
                    }

                    getSponsorsRepository().deleteById(object.getId());
                }
                else
                {
                    announceModificationDate(object.modified_at);
                    getSponsorsRepository().addOrUpdate(object);
                }

                // The date handed to the check is deleted_at when set, otherwise modified_at, and
                // the result goes back to PagedCall.
                return isDateBeforeModifiedDate(TextUtils.isEmpty(object.deleted_at) ? object.modified_at : object.deleted_at, cal);
            }

            @Override
            protected void onFailure(int page, RetrofitError e)
            {
                super.onFailure(page, e);
            }

            @Override
            protected void onCompleted()
            {
                // The broadcast follows the base completion step, so listeners reading getAll see
                // data from the whole run.
                super.onCompleted();

                Intent intent = new Intent(ACTION);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }.start(context, Sponsors.class, "sponsors");
    }

    public List<Sponsors> getAll()
    {
        // Rows come back sorted by ascending priority.
        return getSponsorsRepository().getAllOrdered();
    }

    @Nullable
    public Sponsors find(@NonNull String id)
    {
        return getSponsorsRepository().findById(id);
    }

    public void subscribe(@NonNull BroadcastReceiver listener)
    {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(listener, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver listener)
    {
        // Pass the same receiver that was given to subscribe.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(listener);
    }

    public void deleteAll()
    {
        getSponsorsRepository().deleteAll();
    }
}
