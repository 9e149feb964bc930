/*
 * Shows the detail screen for one artist, chosen by the "artistId" intent extra, and closes itself
 * if that extra is empty or no artist is found for it. onCreate loads the artist, sends one
 * analytics event chosen from the "tracking" extra and the optional performance id, then fills the
 * music and recommendation widgets, the dated performance list, the biography and the social link
 * icons. The artist record and the toolbar state are kept in fields. The toolbar background
 * drawable, its scroll threshold and the transparency flag are set up in onCreate and read by
 * onScrollChanged, which fades the toolbar title and background in or out as scrolling crosses the
 * bottom of the artist header.
 */
package com.briterio.performers.presentation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import co.selrania.android.ui.widget.NoveScrollView;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreDetailActivity;
import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.entity.SocialLinkElement;
import com.briterio.performers.model.database.repository.PerformanceRepository;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.view.ArtistView;
import com.briterio.performers.view.ArtistViewArtistData;
import com.briterio.performers.view.DetailPerformanceListItemView;
import com.briterio.webview.view.RichTextWebView;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArtistDetailActivity extends CoreDetailActivity implements NoveScrollView.OnScrollChangedListener {

    /**
     * Intent extra key holding the id of the performance the user came from, if any; it is looked
     * up in the performance repository.
     */
    public static final String ARG_PERF_ID = "tracking.id";

    NoveScrollView container;
    ArtistView artistView;
    ViewGroup spotifyWidget;
    ViewGroup favoritesWidget;
    ViewGroup performancesContainer;
    ViewGroup socialContainer;
    RichTextWebView bioWebView;

    private Artist mArtist;

    private Drawable mActionBarBackgroundDrawable;
    /**
     * Scroll offset at which the toolbar turns opaque; 0 means not computed yet, so
     * onScrollChanged computes it on the next scroll event.
     */
    private int mToolbarAlphaTreshold = 0;
    /**
     * True while the toolbar title and background are faded out; it lets onScrollChanged act only
     * when the scroll position crosses the threshold.
     */
    private boolean mToolbarTransparent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= 21) {
            // Enable content transitions
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        super.onCreate(savedInstanceState);

        mIsTopLevel = false;

        setContentView(R.layout.performers_activity_artist);

        artistView = ButterKnife.findById(this, R.id.view_artist);
        spotifyWidget = ButterKnife.findById(this, R.id.spotify_widget);
        favoritesWidget = ButterKnife.findById(this, R.id.favorites_widget);
        bioWebView = findViewById(R.id.webViewBiography);
        container = ButterKnife.findById(this, R.id.container);
        performancesContainer = ButterKnife.findById(this, R.id.performanceItemsContainer);
        socialContainer = findViewById(R.id.social_container);

        String id = getIntent().getStringExtra("artistId");
        boolean shouldAutoPlay = getIntent().getBooleanExtra("autoplay", false);

        // An empty or missing artist id skips everything below and finishes the activity in the
        // final else branch.
        if(!TextUtils.isEmpty(id)) {
            mArtist = DataProviders.from(this).get(ArtistDataProvider.class).find(id);
            if(mArtist == null) {
                finish();
                return;
            }

            String tracking = getIntent().getStringExtra("tracking");
            String perfId = getIntent().getStringExtra(ARG_PERF_ID);

            Performance selectedPerformance = null;
            PerformanceRepository performanceRepository = (PerformanceRepository) DatabaseStorage.get(this).getRepository(Performance.class);

            if(perfId != null) {

                selectedPerformance = performanceRepository.select(perfId);

            }
            // The artist event is sent when there is no selected performance or it has no name.
            // Otherwise the performance branch below handles it, so at most one of the two events
            // is sent. The mArtist check always passes here, because a null artist has already
            // finished the activity.
            if(tracking != null && mArtist != null && (selectedPerformance == null || selectedPerformance.name == null)) {
                BriterioAnalytics.ArtistSelectedScreenName screenName;
                switch (tracking) {
                    case "schedule": {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.SCHEDULE;
                        break;
                    }
                    case "lineup": {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.LINEUP;
                        break;
                    }
                    case "recommendation card": {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.RECOMMENDATION_CARD;
                        break;
                    }
                    case "mini schedule": {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.MINI_SCHEDULE;
                        break;
                    }
                    case "search": {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.SEARCH;
                        break;
                    }
                    case "related artist": {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.RELATED_ARTIST;
                        break;
                    }
                    case "my profile": {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.MY_PROFILE;
                        break;
                    }
                    case "artists": {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.ARTISTS;
                        break;
                    }
                    // Any tracking value not listed, for example "calendar", which only the
                    // performance mapping knows, is reported as LINEUP.
                    default: {
                        screenName = BriterioAnalytics.ArtistSelectedScreenName.LINEUP;
                    }
                }

                Analytics.getAnalytics().trackArtistSelected(mArtist.name, String.valueOf(mArtist.id), screenName);
            }
            // Performance-based tracking
            else if(tracking != null && perfId != null) {
                BriterioAnalytics.PerformanceSelectedScreenName screenName;
                switch (tracking) {
                    case "lineup": {
                        screenName = BriterioAnalytics.PerformanceSelectedScreenName.LINEUP;
                        break;
                    }
                    case "calendar": {
                        screenName = BriterioAnalytics.PerformanceSelectedScreenName.CALENDAR;
                        break;
                    }
                    case "schedule": {
                        screenName = BriterioAnalytics.PerformanceSelectedScreenName.SCHEDULE;
                        break;
                    }
                    case "related artist": {
                        screenName = BriterioAnalytics.PerformanceSelectedScreenName.RELATED_ARTIST;
                        break;
                    }
                    case "my profile": {
                        screenName = BriterioAnalytics.PerformanceSelectedScreenName.MY_PROFILE;
                        break;
                    }
                    case "mini schedule": {
                        screenName = BriterioAnalytics.PerformanceSelectedScreenName.MINI_SCHEDULE;
                        break;
                    }
                    // Values known only to the artist mapping, such as "search" or "artists", fall
                    // back to LINEUP here.
                    default: {
                        screenName = BriterioAnalytics.PerformanceSelectedScreenName.LINEUP;
                    }
                }

                if(selectedPerformance != null) {
                    Analytics.getAnalytics().trackPerformanceSelected(selectedPerformance.name, String.valueOf(selectedPerformance.id), screenName);
                }
            }

            // Spotify Widget
            if (mArtist.tracks != null && !mArtist.tracks.isEmpty()) {
                // The music widget is requested only when the artist has at least one track; the
                // autoplay flag from the intent is passed through to it.
                Bundle args = new Bundle();
                args.putString("artistId", mArtist.getId());
                args.putString("artistName", mArtist.name);
                args.putBoolean("autoplay", shouldAutoPlay);
                CoreApp.from(this).getWidget(this, "com.briterio.musicplayer", "artistwidget", spotifyWidget, args);
            }

            // Recommendation Widget
            Bundle favoritesWidgetArgs = new Bundle();
            // Uses the id string from the intent, not mArtist.getId(), as the widget's artist key.
            favoritesWidgetArgs.putString("artistId", id);
            CoreApp.from(this).getWidget(this, "com.briterio.facebookconnect", "artistrecommendationwidget", favoritesWidget, favoritesWidgetArgs);


            artistView.bind(new ArtistViewArtistData(mArtist));

            artistView.getTxtTitle().setText(mArtist.name != null ? mArtist.name.trim() : "");

            // Cleared first so that only the views added below appear in the container.
            performancesContainer.removeAllViews();
            if(mArtist.performances != null) {
                List<Performance> perfs = new ArrayList<>();
                for(int i = 0; i < mArtist.performances.size(); i++) {
                    Performance performance = mArtist.performances.get(i);
                    // Performances without an edition day id are left out of the list.
                    if(!TextUtils.isEmpty(performance.edition_day_id)) {
                        perfs.add(performance);
                    }

                }

                Collections.sort(perfs, new Comparator<Performance>() {
                    @Override
                    public int compare(Performance left, Performance right) {
                        // The millisecond difference is turned into whole seconds before the cast
                        // to int. For example, a 1,500 ms gap gives 1 and a 999 ms gap gives 0, so
                        // starts less than a second apart compare as equal. Collections.sort is
                        // stable, so such items keep their original relative order.
                        long diff = left.getStartMillis() - right.getStartMillis();
                        return (int) (diff / 1000);
                    }
                });

                LayoutInflater inflater = LayoutInflater.from(this);
                for(int i = 0; i < perfs.size(); i++) {
                    Performance perf = perfs.get(i);
                    // Inflated with attachToRoot false so the container's layout params apply,
                    // then added explicitly below.
                    DetailPerformanceListItemView listItem = (DetailPerformanceListItemView)inflater.inflate(R.layout.performers_view_li_performance, performancesContainer, false);
                    listItem.bind(perf);
                    performancesContainer.addView(listItem);
                }
            }

            setToolbarTitle(mArtist.name);

            if (TextUtils.isEmpty(mArtist.biography)) {
                bioWebView.bind("");
            } else {
                bioWebView.bind(mArtist.biography);
            }


            // The toolbar's own background drawable starts fully transparent and is the object
            // whose alpha onScrollChanged animates between 0 and 255.
            mActionBarBackgroundDrawable = getToolbar().getBackground();
            mActionBarBackgroundDrawable.setAlpha(0);

            // The title starts hidden to match the transparent background until the user scrolls
            // past the header.
            mToolbarTitle.setAlpha(0.0f);

            container.setOnScrollChangedListener(this);
            // Below API 17 the drawable callback re-sets the toolbar background on each
            // invalidation, so alpha changes to the drawable become visible.
            if (Build.VERSION.SDK_INT < 17)
                mActionBarBackgroundDrawable.setCallback(mDrawableCallback);


            // The social row is shown only if the artist has at least one link; otherwise it is
            // hidden in the else branch.
            if (mArtist.links != null && !mArtist.links.asList().isEmpty()){
                socialContainer.setVisibility(View.VISIBLE);

                // Module availability is checked once, before the loop, and reused for every link.
                boolean hasDeezerModule = CoreApp.from(this).hasModule("com.briterio.deezer");
                boolean hasSpotifyModule = CoreApp.from(this).hasModule("com.briterio.spotify");

                for(final SocialLinkElement socialLink : mArtist.links.asList()) {
                    // Only add spotify element if spotify module is installed
                    if(socialLink.type == SocialLinkElement.Type.SPOTIFY_ARTIST && !hasSpotifyModule) {
                        continue;
                    }
                    // Only add deezer element if deezer module is installed
                    else if(socialLink.type == SocialLinkElement.Type.DEEZER_ARTIST && !hasDeezerModule) {
                        continue;
                    }
                    // The icon's look comes from the link type's style, applied through a themed
                    // context.
                    AppCompatImageView socialImageView = new AppCompatImageView(new ContextThemeWrapper(this, socialLink.type.style));
                    // FlexboxLayout params with wrap_content in both directions, so each icon
                    // keeps its styled size and the flex container arranges them.
                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    socialImageView.setLayoutParams(layoutParams);
                    socialImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The click is tracked only when the artist has a name, but the link
                            // is launched either way.
                            if(mArtist.name != null) {
                                Analytics.getAnalytics().trackArtistClickSocialLink(mArtist.name, mArtist.getId(), socialLink.getAnalyticsLink());
                            }

                            // The link's own value is passed to launch, which receives this
                            // activity as the context.
                            socialLink.launch(ArtistDetailActivity.this, socialLink.value);
                        }
                    });
                    socialContainer.addView(socialImageView);
                }


            } else {
                socialContainer.setVisibility(View.GONE);
            }
        }
        else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, like the detail-view event below, so both repeat each time the
        // user returns to this screen.
        CoreApp.from(this).announceMenuitemChange("com.briterio.lineup");

        // mArtist stays null when onCreate finished early, so no event is sent in that case.
        if(mArtist != null) {
            Analytics.getAnalytics().trackArtistDetailView(mArtist.name, String.valueOf(mArtist.id));
        }
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Computed lazily because view heights are only known after layout. For example, a 600 px
        // header and a 168 px toolbar give 432, the scroll offset where the header's bottom meets
        // the toolbar. If the result is 0, it is recomputed on the next scroll.
        if (mToolbarAlphaTreshold == 0) {
            mToolbarAlphaTreshold = artistView.getHeight() - getToolbar().getHeight();
        }

        // True only on a crossing. It is true when the view is past the threshold while the
        // toolbar is still transparent, or back above the threshold while it is opaque. In every
        // other case nothing changes.
        boolean shouldStyleToolbar = y >= mToolbarAlphaTreshold ? mToolbarTransparent : !mToolbarTransparent;

        if(!shouldStyleToolbar) {
            return;
        }

        if(y >= mToolbarAlphaTreshold) {
            if(Build.VERSION.SDK_INT >= 16) {
                // Only the header carries the "artistview" transition name while it is in view; it
                // is cleared once the header scrolls under the toolbar and set again in the branch
                // below.
                ViewCompat.setTransitionName(artistView, null);

                mToolbarTitle.animate().alpha(1.0f).setDuration(250);
                // Animates the drawable's alpha property to fully opaque over 250 ms, in step with
                // the title fade.
                ObjectAnimator.ofPropertyValuesHolder(mActionBarBackgroundDrawable, PropertyValuesHolder.ofInt("alpha", 255)).setDuration(250).start();

            } else {
                // Before API 16 the title and background are switched instantly, without
                // animation.
                mToolbarTitle.setAlpha(1.0f);
                mActionBarBackgroundDrawable.setAlpha(255);
            }
            mToolbarTransparent = false;
        } else {
            if(Build.VERSION.SDK_INT >= 16) {
                ViewCompat.setTransitionName(artistView, "artistview");

                mToolbarTitle.animate().alpha(0.0f).setDuration(250);
                ObjectAnimator.ofPropertyValuesHolder(mActionBarBackgroundDrawable, PropertyValuesHolder.ofInt("alpha", 0)).setDuration(250).start();

            } else {
                mToolbarTitle.setAlpha(0.0f);
                mActionBarBackgroundDrawable.setAlpha(0);
            }
            mToolbarTransparent = true;
        }



    }

    /**
     * Installed only below API 17, from onCreate. It makes the toolbar redraw when the background
     * drawable's alpha changes.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable drawable) {
            // Re-apply the background so the toolbar redraws with the changed drawable
            if (Build.VERSION.SDK_INT <= 15) {
                // Setting null first and then the same drawable forces the toolbar to take the
                // changed drawable; API 15 and lower use the older setBackgroundDrawable method.
                getToolbar().setBackgroundDrawable(null);
                getToolbar().setBackgroundDrawable(drawable);
            } else {
                getToolbar().setBackground(null);
                getToolbar().setBackground(drawable);
            }
        }
        @Override
        public void scheduleDrawable(Drawable drawable, Runnable runnable, long timeout) {
        }

        @Override
        public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        }
    };

    @Override
    protected void onSetContentPadding(int top, int bottom) {
        super.onSetContentPadding(top, bottom);

        // Make ArtistView bigger if it extends under the status bar
        if(artistView != null) {
            ViewGroup.LayoutParams lp = artistView.getLayoutParams();
            int defaultHeight = getResources().getDimensionPixelSize(R.dimen.artistview_image_height);
            // The status bar inset is added to the base header height. For example, a 300 px
            // dimension with a 72 px top inset gives 372 px, so the image still fills the visible
            // area below the status bar.
            lp.height = defaultHeight + top;
            artistView.requestLayout();
        }
    }
}
