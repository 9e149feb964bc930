/*
 * Reads stages from the local repository, ordered by the user's configured stage order, and syncs
 * them from the remote stage service. sort(List) is where most queries end up: it maps each
 * configured stage id to its position, sorts by that position, and falls back to Stage's own
 * ordering. sync pages through the service for the current festival, edition and child edition,
 * then deletes or upserts each stage it receives. When paging completes, it sends a local
 * broadcast on ACTION, which subscribers receive through subscribe.
 */
package com.briterio.performers.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.performers.model.api.StageService;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.performers.model.database.repository.StageRepository;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import retrofit.RetrofitError;

public class StageDataProvider extends DBDataProvider {

    public static final String ACTION = StageDataProvider.class.getName();
    public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);
    private StageService mStageService;

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);

        // sync uses this service, so onCreate must run before any sync call.
        mStageService = Api.get(getContext()).create(StageService.class);
    }

    @NonNull
    private StageRepository getStageRepository() {
        return (StageRepository) this.getRepository(Stage.class);
    }

    @NonNull
    public List<Stage> getAll() {
        return sort(getStageRepository().findAll());
    }

    /**
     * Gets only the Stages that have scheduled performances for the given day.
     */
    @NonNull
    public List<Stage> findAllWithPerformanceForDay(int day) {
        return sort(getStageRepository()
                .getObjectListFromCursor(getStageRepository().cursorFindAllWithPerformanceForDay(day)));
    }

    /**
     * Sorts a Cursor of stages
     */
    @NonNull
    private List<Stage> sort(@NonNull CursorCollection<Stage> stages) {
        // Copies the rows into a list so the shared sort can reorder them in place.
        List<Stage> tmp = new Vector<>(stages.size());

        for (Stage stage : stages) {
            tmp.add(stage);
        }

        return sort(tmp);
    }

    /**
     * Sorts a List of stages.
     */
    @NonNull
    private List<Stage> sort(@NonNull List<Stage> stages) {

        // Each non-empty id maps to its index, and empty entries keep their slot in the numbering.
        // For example, ["b", "", "a"] gives {b=0, a=2}.
        final String[] stagesOrder = UserPreferences.getStagesOrder(getContext());
        final Map<String, Integer> orderMap = new HashMap<>(stagesOrder.length);
        for (int i = 0, len = stagesOrder.length; i < len; i++) {
            if (!TextUtils.isEmpty(stagesOrder[i])) {
                orderMap.put(stagesOrder[i], i);
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(Stage s1, Stage s2) {

                // Null stages sort before all others.
                if (s1 == null) {
                    return -1;
                }

                if (s2 == null) {
                    return 1;
                }

                Integer i1 = orderMap.get(s1.getId());
                Integer i2 = orderMap.get(s2.getId());

                // A stage without a configured position sorts before any stage that has one.
                if (i1 == null && i2 != null) {
                    return -1;
                }

                if (i2 == null && i1 != null) {
                    return 1;
                }

                // Two unpositioned stages, or two with the same index, fall through to
                // Stage.compareTo.
                int result = (i1 != null && i2 != null) ? i1.compareTo(i2) : 0;

                if (result != 0) {
                    return result;
                }
                else {
                    return s1.compareTo(s2);
                }
            }
        });

        // The given list is sorted in place and returned as the same object.
        return stages;
    }

    /**
     * Gets a Stage from its ID.
     */
    @Nullable
    public Stage find(@NonNull String id) {
        return getStageRepository().findById(id);
    }

    /**
     * Gets all the stages events occurring for a specific day.
     */
    @NonNull
    public List<Stage> getStagesForDay(int day) {
        Cursor cursor = getStageRepository().cursorFindForDay(day);
        return sort(new CursorCollection<Stage>(getStageRepository(), cursor));
    }

    /**
     * Gets the stages that have events marked as favorites.
     */
    @NonNull
    public List<Stage> getFavoriteStagesForDay(int day, Set<String> favorites) {
        Cursor cursor = getStageRepository().cursorFindFavoritesForDay(day, favorites);
        return sort(new CursorCollection<Stage>(getStageRepository(), cursor));
    }

    /**
     * Gets all the Stages for a day, unsorted.
     */
    @NonNull
    public List<Stage> getAllStagesForDay(int day) {
        // Unlike the other day queries, this one skips sort and keeps the repository's row order.
        return getStageRepository().getObjectListFromCursor(getStageRepository().cursorFindAllForDay(day));
    }

    public void subscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver) {
        // This removes the receiver from every filter it is registered with in
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
    }

    public void sync() {
        final String festival = Api.festival(this.getContext());
        final String edition = Api.edition(this.getContext());
        final String childEdition = Api.childEdition(this.getContext());

        new PagedCall<Stage>() {
            @Override
            protected ApiResult<Stage> onCall(int page) {
                // Pages hold 100 stages each. The first page is requested with a null page number,
                // and later pages pass their number.
                return mStageService.getStages(festival, edition, childEdition, 100, page == 1 ? null : page);
            }

            @Override
            protected boolean onReceivedObject(@NonNull Stage stage, @Nullable Calendar calendar) {
                // A stage that is deleted or unpublished is removed locally. Only a deletion date
                // is announced, so an unpublished stage that is not deleted announces nothing.
                if (!android.text.TextUtils.isEmpty(stage.deleted_at) || !stage.published) {
                    if (!android.text.TextUtils.isEmpty(stage.deleted_at)) {
                        this.announceModificationDate(stage.deleted_at);
                    }

                    getStageRepository().deleteById(stage.getId());
                }
                else {
                    this.announceModificationDate(stage.modified_at);

                    // Make sure a valid color was passed
                    if (!android.text.TextUtils.isEmpty(stage.color)) {
                        // The color is normalised to a leading '#'. For example, " ff0000 "
                        // becomes "#ff0000".
                        stage.color = stage.color.trim();
                        if (!stage.color.startsWith("#")) {
                            stage.color = "#" + stage.color;
                        }

                        try {
                            // Color.parseColor throws for text it cannot read, and in that case
                            // the color is stored as null instead of an unusable value.
                            Color.parseColor(stage.color);
                        }
                        catch (Exception ex) {
                            stage.color = null;
                        }
                    }
                    else {
                        stage.color = null;
                    }

                    getStageRepository().addOrUpdate(stage);
                }

                // The result compares the deletion date, or the modification date when there is
                // none, against the calendar that PagedCall supplies.
                return this.isDateBeforeModifiedDate(android.text.TextUtils.isEmpty(stage.deleted_at) ? stage.modified_at : stage.deleted_at, calendar);
            }

            @Override
            protected void onFailure(int page, RetrofitError error) {
                super.onFailure(page, error);
            }

            @Override
            protected void onCompleted() {
                super.onCompleted();

                // The broadcast is sent only after super.onCompleted has run.
                Intent intent = new Intent(ACTION);
                LocalBroadcastManager.getInstance(StageDataProvider.this.getContext()).sendBroadcast(intent);
            }

        }.start(this.getContext(), Stage.class, "stages");
    }
}
