/*
 * Runs a debounced search across artist, point-of-interest, practical and playlist providers for a
 * SearchActivity. onViewAttached must run before onQueryChanged, because it creates the Handler
 * and fetches the providers. Each query change stores the text and restarts a 500 ms timer. When
 * the timer fires, a query of at least two characters clears the view's results and refills them
 * from each provider in turn.
 */
package com.briterio.search.presenter;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.presenter.Presenter;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.playlist.model.provider.PlaylistDataProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.search.view.SearchActivity;

public class SearchPresenter extends Presenter<SearchActivity> {

    private ArtistDataProvider mArtistDataProvider;
    private PoiDataProvider mPoiDataProvider;
    private PracticalDataProvider mPracticalDataProvider;
    private PlaylistDataProvider mPlaylistDataProvider;

    private Handler mHandler;

    /**
     * This reads mLatestQuery when it fires, so only the last text entered within the delay is
     * searched. It does nothing once the view is detached.
     */
    private Runnable mThrottleRunnable = new Runnable() {
        @Override
        public void run() {
            SearchActivity view = getView();
            if (view == null) {
                return;
            }

            if (TextUtils.isEmpty(mLatestQuery) == false && mLatestQuery.length() >= 2) {
                performSearch(mLatestQuery);
            }
        }
    };

    private String mLatestQuery;

    @Override
    protected void onViewAttached(@NonNull SearchActivity searchActivity) {
        super.onViewAttached(searchActivity);

        // A Handler built without a Looper binds to the calling thread's looper, so the delayed
        // search runs on the thread that attached the view.
        mHandler = new Handler();

        mArtistDataProvider = DataProviders.from(searchActivity).get(ArtistDataProvider.class);
        mPoiDataProvider = DataProviders.from(searchActivity).get(PoiDataProvider.class);
        mPracticalDataProvider = DataProviders.from(searchActivity).get(PracticalDataProvider.class);
        mPlaylistDataProvider = DataProviders.from(searchActivity).get(PlaylistDataProvider.class);
    }

    public void onQueryChanged(@NonNull String query) {
        mLatestQuery = query;

        // Removing the pending run before reposting restarts the delay. For example, typing "ab"
        // then "abc" within 500 ms searches only "abc".
        mHandler.removeCallbacks(mThrottleRunnable);
        mHandler.postDelayed(mThrottleRunnable, 500);
    }

    private void performSearch(@NonNull String query) {
        SearchActivity view = getView();
        if (view == null) {
            return;
        }

        // Results are cleared first, so each search replaces the previous lists instead of adding
        // to them.
        view.clearResults();

        view.addArtistResults(mArtistDataProvider.search(query));
        view.addPoiResults(mPoiDataProvider.search(query));
        view.addPracticalResults(mPracticalDataProvider.search(query));
        view.addPlaylistsResult(mPlaylistDataProvider.searchPlaylist(query));

        // Only queries longer than two characters are tracked, so a two-character query shows
        // results but is not recorded.
        if (query.length() > 2) {
            Analytics.getAnalytics().trackSearchAction(query);
        }
    }
}
