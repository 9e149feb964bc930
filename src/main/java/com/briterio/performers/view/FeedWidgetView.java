/*
 * Compact feed widget showing up to two favorite performances, with those playing now listed
 * before upcoming ones. The favorites collection comes from FavoritesDataProvider in init.
 * update() runs from onFinishInflate: it fills the two artist slots, hides the whole widget when
 * nothing qualifies, and shows a "more" button linking to the favourites screen when more than two
 * qualify. Clicking a slot opens that performance's artist screen, with a shared-image transition
 * where supported.
 */
package com.briterio.performers.view;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.collections.collections.observable.IObservableCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.provider.FavoritesDataProvider;

import java.util.ArrayList;
import java.util.List;

public class FeedWidgetView extends FrameLayout {

    /**
     * Exactly two slots, matching the two layout ids in injectViews and the limit of 2 in update.
     */
    private FeedWidgetArtistView[] mFeedWidgetArtistViews = new FeedWidgetArtistView[2];
    private FrameLayout btnMore;

    private LinearLayout feedWidget;

    private View sep;

    /**
     * Read by index in the filter methods; this class does not subscribe to its changes.
     */
    private IObservableCollection<Performance> mFavorites;

    public FeedWidgetView(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }

    public FeedWidgetView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        mFavorites = DataProviders.from(context).get(FavoritesDataProvider.class).getFavoritePerformances();
    }

    /**
     * Keeps only non-null items whose isNow() is true, in collection order.
     */
    @NonNull
    private List<Performance> getCurrentFavorites() {

        List<Performance> performanceList = new ArrayList<>();
        for (int i = 0; i < mFavorites.size(); i++)
        {
            Performance performance = mFavorites.getItem(i);

            if (performance != null && performance.isNow())
            {
                performanceList.add(performance);
            }
        }
        return performanceList;

    }

    /**
     * Keeps items starting strictly after the current time, so one starting at this exact
     * millisecond is excluded.
     */
    @NonNull
    private List<Performance> getUpcomingFavorites() {

        List<Performance> favoriteList = new ArrayList<>();
        long time = System.currentTimeMillis();
        for (int i = 0; i < mFavorites.size(); i++)
        {
            Performance performance = mFavorites.getItem(i);
            if (performance != null && performance.getStartMillis() > time)
                favoriteList.add(performance);
        }

        return favoriteList;
    }

    private void update()
    {
        if (mFeedWidgetArtistViews == null)
            return;

        // All slots are hidden first; bind makes visible only the slots it fills, so an unused
        // slot stays hidden.
        for (int i = 0; i < mFeedWidgetArtistViews.length; i++)
            mFeedWidgetArtistViews[i].setVisibility(GONE);

        List<Performance> preformanceList = new ArrayList<>();
        preformanceList.addAll(getCurrentFavorites());
        preformanceList.addAll(getUpcomingFavorites());

        // Current favorites precede upcoming ones. For example, 1 now and 3 upcoming fill slot 0
        // with the current one and slot 1 with the first upcoming, and the "more" button is shown.
        for (int i = 0; i < preformanceList.size() && i < 2; i++)
        {
            bind(preformanceList.get(i), mFeedWidgetArtistViews[i]);
        }

        if (preformanceList.isEmpty())
            feedWidget.setVisibility(GONE);
        else
            feedWidget.setVisibility(VISIBLE);

        if (preformanceList.size() > 2)
            btnMore.setVisibility(VISIBLE);
        else
            btnMore.setVisibility(GONE);

        // The separator between slots is hidden when only one slot is filled.
        if (preformanceList.size() == 1)
            sep.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        injectViews();
        update();
    }

    private void injectViews() {
        // The casts require these layout ids to refer to FeedWidgetArtistView instances.
        mFeedWidgetArtistViews[0] = (FeedWidgetArtistView) ButterKnife.findById(this, R.id.view_performance_1);
        mFeedWidgetArtistViews[1] = (FeedWidgetArtistView) ButterKnife.findById(this, R.id.view_performance_2);

        btnMore = (FrameLayout) ButterKnife.findById(this, R.id.btn_more);
        btnMore.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the app's "favourites" path through the core URI builder.
                Uri uri = CoreApp.from(getContext()).getUriBuilder().setPath("favourites").build();
                CoreApp.from(getContext()).open(getContext(), uri);
            }
        });

        feedWidget = (LinearLayout) ButterKnife.findById(this, R.id.view_feedwidget);
        sep = (View) ButterKnife.findById(this , R.id.sep);
    }
    /**
     * Shows the slot, wraps the performance for ArtistView, and installs a click listener that
     * replaces any earlier one.
     */
    private void bind(@NonNull final Performance data, ArtistView artistView) {
        artistView.setVisibility(VISIBLE);
        final ArtistViewPerformanceData artistViewData = new ArtistViewPerformanceData(data);
        artistView.bind(artistViewData);
        
        artistView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArtistView artistView = (ArtistView) v;

                Bundle transition = null;
                // The shared-element transition needs an Activity context and API 21 or higher;
                // otherwise transition stays null and the screen opens without it.
                if (getContext() instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p1 = new Pair<>(artistView.getArtistImageView(),"artistimage");
                    ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) getContext(), p1);
                    transition = transitionActivityOptions.toBundle();
                }

                CoreApp core = CoreApp.from(getContext());
                // Builds "artists/<artist_id>" with the performance id and "mini schedule" as
                // tracking parameters.
                core.open(
                        getContext(),
                        core.getUriBuilder()
                                .setPath("artists/" + data.artist_id)
                                .setParam("tracking.id", "" + data.id)
                                .setParam("tracking", "mini schedule")
                                .build(),
                        transition
                );
            }
        });


    }

}
