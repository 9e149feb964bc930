/*
 * Shows a search screen whose results list mixes artists, points of interest, practical pages and
 * music playlists, each drawn with its own row holder inside one RecyclerView. A presenter held in
 * a static field is attached in onCreate and detached in onDestroy; it receives each trimmed query
 * and pushes result cursors back through the add*Results methods. Those methods feed a
 * SearchAdapter that lays the four collections end to end, and checkEmptyState switches between
 * the list and the empty message. When the launching intent carries cx and cy, the screen opens
 * with a circular reveal and closes with the reverse animation before finishing.
 */
package com.briterio.search.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.media.graphics.ResourceUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.model.MusicPlaylist;
import com.briterio.base.util.StyleUtil;
import com.briterio.base.view.CoreActivity;
import com.briterio.intake.view.FlowLayout;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.practical.model.entity.Practical;
import com.briterio.search.presenter.SearchPresenter;
import com.squareup.picasso.Picasso;

public class SearchActivity extends CoreActivity
{
    /**
     * Static, so one presenter outlives each activity instance; onCreate attaches the current
     * activity and onDestroy detaches it with null.
     */
    private static SearchPresenter mSearchPresenter = new SearchPresenter();

    /**
     * Replaced as a whole by clearResults; null only between closeAdapter and
     * ensureAdapterCreated.
     */
    private SearchAdapter mAdapter;

    private View mRootView;
    /**
     * Reveal centre; -1 in either coordinate means no reveal was played, so back and up skip the
     * hide animation.
     */
    private int mCX = -1;
    private int mCY = -1;

    protected TextView mTxtEmptyTitle;
    protected TextView mTxtEmptyDescription;
    protected RecyclerView listResults;
    protected View emptyContainer;
    protected SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_activity_search);
        injectViews();

        // Enable up button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ico_back_bidirection));
        }

        // Needed before the extras check below, which hides this view and later animates it.
        mRootView = ButterKnife.findById(this, R.id.root_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && getIntent().getExtras() != null)
        {
            final Bundle b = getIntent().getExtras();

            // Both keys are required; with only one, the screen shows without animation and
            // mCX/mCY stay -1.
            if (b.containsKey("cx") && b.containsKey("cy")) {
                mRootView.setVisibility(View.INVISIBLE);
                // Posted so the reveal runs after layout, when getWidth and getHeight used for the
                // radius are no longer zero.
                mRootView.post(new Runnable()
                {
                    @Override
                    public void run() {
                        circularRevealActivity(b.getInt("cx"), b.getInt("cy"));
                    }
                });
            }
        }

        listResults = (RecyclerView) findViewById(R.id.list_results);
        emptyContainer = findViewById(R.id.emptyContainer);
        mTxtEmptyTitle = (TextView) findViewById(R.id.txtEmptyTitle);
        mTxtEmptyDescription = (TextView) findViewById(R.id.txtEmptyDescription);

        listResults.setLayoutManager(new LinearLayoutManager(this));

        mSearchPresenter.attachView(this);
        // Starts with an empty adapter; if the options menu has not been built yet, mSearchView is
        // null and clearResults stops after the adapter reset.
        clearResults();

        Analytics.getAnalytics().trackSearchView();
    }


    /**
     * Stores the centre so onBackPressed and the up button can later run the matching hide
     * animation from the same point.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(int cx, int cy)
    {
        mCX = cx;
        mCY = cy;

        // The circle grows from radius 0 to the larger side of the root view, for example 1920 for
        // a 1080 by 1920 view.
        float finalRadius = Math.max(mRootView.getWidth(), mRootView.getHeight());
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, cx, cy, 0, finalRadius);
        circularReveal.setDuration(400);

        // make the view visible and start the animation
        mRootView.setVisibility(View.VISIBLE);
        circularReveal.start();
    }

    /**
     * Shrinks the root view back to radius 0 around the reveal centre, then hides it and goes
     * back.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularHideActivity(int cx, int cy)
    {
        float initialRadius = Math.max(mRootView.getWidth(), mRootView.getHeight());
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, cx, cy, initialRadius, 0);
        // Resetting the centre first makes the onBackPressed calls in the listener fall through to
        // super.onBackPressed instead of starting this animation again.
        mCX = mCY = -1;
        circularReveal.setDuration(400);
        circularReveal.start();
        circularReveal.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // End and cancel run the same steps, so the activity still finishes when the
                // animation is interrupted.
                mRootView.setVisibility(View.GONE);
                mCX = mCY = -1;
                SearchActivity.this.onBackPressed();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mRootView.setVisibility(View.GONE);
                mCX = mCY = -1;
                SearchActivity.this.onBackPressed();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.search_activity_menu, menu);

        // Init search
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) itemSearch.getActionView();
        mSearchView.setQueryHint(getString(R.string.search_title));
        // Opens the search field expanded instead of as an icon.
        mSearchView.setIconified(false);

        // Replace search text color from style
        int color = StyleUtil.getColorFromStyle(this, R.style.search_searchfield_title, android.R.attr.textColor, Color.WHITE);

        EditText searchText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        // The inner views are looked up by id and may be absent, hence the null guards.
        if (null != searchText) searchText.setTextColor(color);

        ImageView searchCloseButton = (ImageView) mSearchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        if (null != searchCloseButton) searchCloseButton.setColorFilter(color);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String query)
            {
                // The query is trimmed, so "  rock " and "rock" reach the presenter the same way;
                // each keystroke triggers a query.
                if (null != mSearchPresenter) mSearchPresenter.onQueryChanged(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false leaves submit to SearchView's default handling; results come
                // only from text changes.
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                // Closing the field closes the current result cursors and shows the empty state;
                // returning false lets SearchView finish its own close.
                clearResults();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed()
    {
        // Runs the hide animation only when a reveal was played; otherwise the normal back
        // behaviour applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && mCX != -1 && mCY != -1)
        {
            circularHideActivity(mCX, mCY);
        }
        else
            super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up button
        if (item.getItemId() == android.R.id.home) {
            // The up button follows the same rule as back, and returns true to consume the event
            // when it starts the hide animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mCX != -1 && mCY != -1)
            {
                circularHideActivity(mCX, mCY);
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Show keyboard
        if (null != mSearchView && mSearchView.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }


    @Override
    protected void onDestroy()
    {
        // Detaching stops the static presenter from holding this destroyed activity.
        mSearchPresenter.attachView(null);

        super.onDestroy();
    }


    /**
     * Creates an adapter only when none exists, so repeated add*Results calls keep filling the
     * same adapter.
     */
    private void ensureAdapterCreated()
    {
        if (null != mAdapter) return;

        mAdapter = new SearchAdapter();
        // swapAdapter with false drops the holders of the old adapter instead of reusing them for
        // the new one.
        listResults.swapAdapter(mAdapter, false);
    }


    /**
     * Closes every cursor the adapter holds before dropping it.
     */
    private void closeAdapter()
    {
        if (null != mAdapter) {
            mAdapter.close();
            mAdapter = null;
        }
    }


    /**
     * Replaces the adapter with an empty one, closing the previous result cursors.
     */
    public void clearResults()
    {
        closeAdapter();
        ensureAdapterCreated();

        if (null == mSearchView) return;

        // Alpha is reset here before checkEmptyState; an empty adapter there leaves these values
        // as set.
        emptyContainer.setAlpha(1.0f);
        listResults.setAlpha(0f);
        checkEmptyState();
    }


    /**
     * With any row, the list is shown and the empty container faded out by alpha; with none, the
     * empty title and body are set.
     */
    private void checkEmptyState()
    {
        if (mAdapter.getItemCount() != 0) {
            emptyContainer.setAlpha(0);
            listResults.setAlpha(1);
            return;
        }

        // User searched
        if (null != mSearchView && mSearchView.getQuery().toString().length() > 0) {
            mTxtEmptyTitle.setText(R.string.search_empty_title);
            mTxtEmptyDescription.setText(R.string.search_empty_body);
        }

        // No query entered
        else {
            mTxtEmptyTitle.setText(R.string.search_empty_title);
            mTxtEmptyDescription.setText(R.string.search_empty_body);
        }
    }


    /**
     * Each add*Results call replaces only its own section; the other sections keep what the
     * presenter sent earlier.
     */
    public void addArtistResults(@NonNull CursorCollection<Artist> artists)
    {
        ensureAdapterCreated();

        mAdapter.addArtistResults(artists);
        checkEmptyState();
    }


    public void addPoiResults(@NonNull CursorCollection<Poi> pois)
    {
        ensureAdapterCreated();

        mAdapter.addPoiResults(pois);
        checkEmptyState();
    }


    public void addPracticalResults(@NonNull CursorCollection<Practical> practical)
    {
        ensureAdapterCreated();

        mAdapter.addPracticalResults(practical);
        checkEmptyState();
    }


    public void addPlaylistsResult(@NonNull CursorCollection<MusicPlaylist> playlists)
    {
        ensureAdapterCreated();

        mAdapter.addPlaylistResults(playlists);
        checkEmptyState();
    }


    /**
     * Shared row for every result kind, inflated from search_li_result; subclasses fix the
     * subtitle text once per holder.
     */
    static class ResultViewHolder extends RecyclerView.ViewHolder
    {
        protected ImageView icon;
        protected TextView title;
        protected TextView subtitle;
        protected FlowLayout tagContainer;

        protected int imgWidth;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = ButterKnife.findById(itemView, R.id.img_icon);
            title = ButterKnife.findById(itemView, R.id.txt_title);
            subtitle = ButterKnife.findById(itemView, R.id.txt_subtitle);
            tagContainer = ButterKnife.findById(itemView, R.id.tag_container);

            // Thumbnail width in pixels for 64dp, passed to getUrl so image requests match the
            // icon size.
            imgWidth = (int) ScreenUtils.dp2px(itemView.getContext(), 64);
        }
    }


    static class ArtistViewHolder extends ResultViewHolder
    {
        public ArtistViewHolder(@NonNull View itemView)
        {
            super(itemView);
            subtitle.setText(R.string.search_item_type_artist);
        }


        public static ArtistViewHolder from(@NonNull Context context, @NonNull ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.search_li_result, parent, false);
            return new ArtistViewHolder(v);
        }


        /**
         * Rebinding a recycled holder overwrites the title, image and click listener of the
         * earlier item.
         */
        public void bind(@NonNull final Artist artist)
        {
            title.setText(artist.name);

            String uri = null;
            // Without a lineup image the artist placeholder is loaded.
            if (null != artist.lineup_image) uri = artist.lineup_image.getUrl(imgWidth);

            if (uri == null) {
                Picasso.with(itemView.getContext())
                    .load(R.drawable.img_thumbs_artist_big)
                    .into(icon);
            }
            else {
                // Cancelling first keeps a request from an earlier bind of this recycled holder
                // from overwriting the new image.
                Picasso.with(itemView.getContext())
                    .cancelRequest(icon);

                Picasso.with(itemView.getContext())
                    .load(uri)
                    .placeholder(R.drawable.img_thumbs_artist_big)
                    .error(R.drawable.img_thumbs_artist_big)
                    .into(icon);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreApp app = CoreApp.from(v.getContext());
                    // Opens the artist path with a tracking parameter marking search as the
                    // source.
                    app.open(v.getContext(), app.getUriBuilder().setPath("artists/" + artist.id).setParam("tracking", "search").build());
                }
            });
        }
    }


    static class PoiViewHolder extends ResultViewHolder
    {
        public PoiViewHolder(@NonNull View itemView)
        {
            super(itemView);
            subtitle.setText(R.string.search_item_type_poi);
        }


        public static PoiViewHolder from(@NonNull Context context, @NonNull ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.search_li_result, parent, false);
            return new PoiViewHolder(v);
        }


        public void bind(@NonNull final Poi poi)
        {
            title.setText(poi.name);

            // A POI without a category gets a transparent icon background and no fallback
            // thumbnail.
            Category category = poi.category.get();

            if (null != category)
            {
                if (TextUtils.isEmpty(category.color)) {
                    icon.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // category.color must be a string Color.parseColor accepts, such as "#RRGGBB",
                    // or it throws IllegalArgumentException.
                    icon.setBackgroundColor(Color.parseColor(category.color));
                }
            }
            else {
                icon.setBackgroundColor(Color.TRANSPARENT);
            }

            Picasso.with(itemView.getContext())
                .cancelRequest(icon);

            // An empty image list counts as no image and leads to the category thumbnail.
            if (null != poi.list_image && poi.list_image.size() != 0) {
                Picasso.with(itemView.getContext()).load(poi.list_image.getUrl(imgWidth)).into(icon);
            } else {
                if (category == null) {
                    icon.setImageDrawable(null);
                }
                else {
                    // Fallback thumbnail is looked up by name, for example fixed_id 5 gives
                    // "img_thumbs_poi_5_big"; an id of 0 means no such drawable, and the icon is
                    // cleared.
                    int resId = ResourceUtils.getDrawableId(itemView.getContext(), "img_thumbs_poi_" + category.fixed_id + "_big");
                    if (resId != 0) icon.setImageResource(resId);
                    else icon.setImageDrawable(null);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreApp app = CoreApp.from(v.getContext());
                    app.open(v.getContext(), app.getUriBuilder().setPath("dynamicmap/poi/" + poi.id).build(), null);
                }
            });

            // Set tags, after removing those the recycled view showed before
            tagContainer.removeAllViews();
            // Each tag becomes an icon only when a matching drawable exists; unknown tags are
            // skipped silently.
            if (null != poi.tags && !poi.tags.isEmpty())
            {
                for (String tag : poi.tags)
                {
                    // Tag names map to drawables by lower-casing and removing spaces, so "Food
                    // Truck" becomes "ico_tag_foodtruck".
                    tag = "ico_tag_" + tag.toLowerCase().replace(" ", "").trim();
                    // getIdentifier returns 0 when no resource has that name.
                    int id = itemView.getContext().getResources().getIdentifier(tag, "drawable", itemView.getContext().getPackageName());

                    if (id != 0)
                    {
                        Drawable d = itemView.getContext().getResources().getDrawable(id);
                        if (null != d)
                        {
                            ImageView v = new ImageView(itemView.getContext());
                            v.setImageDrawable(d);
                            FlowLayout.LayoutParams p = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                            // A 2dp right margin spaces the tag icons inside the flow layout.
                            p.rightMargin = (int) ScreenUtils.dp2px(itemView.getContext(), 2);
                            v.setLayoutParams(p);
                            tagContainer.addView(v);
                        }
                    }
                }
            }
        }
    }


    static class PracticalViewHolder extends ResultViewHolder
    {
        public PracticalViewHolder(@NonNull View itemView)
        {
            super(itemView);
            subtitle.setText(R.string.search_item_type_page);
        }


        public static PracticalViewHolder from(@NonNull Context context, @NonNull ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.search_li_result, parent, false);
            return new PracticalViewHolder(v);
        }


        public void bind(@NonNull final Practical practical)
        {
            title.setText(practical.title);
            // Practical pages always use the same small thumbnail, with no network load.
            icon.setImageResource(R.drawable.img_thumbs_practical_small);

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CoreApp app = CoreApp.from(v.getContext());
                    app.open(v.getContext(), app.getUriBuilder().setPath("practical/" + practical.id).build(), null);
                }
            });
        }
    }


    static class PlaylistViewHolder extends ResultViewHolder
    {
        public PlaylistViewHolder(@NonNull View itemView)
        {
            super(itemView);
            subtitle.setText(R.string.search_item_type_playlist);
        }


        public static PlaylistViewHolder from(@NonNull Context context, @NonNull ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.search_li_result, parent, false);
            return new PlaylistViewHolder(v);
        }


        public void bind(@NonNull final MusicPlaylist playlist)
        {
            title.setText(playlist.getTitle());

            // A null image URL leads to the radio icon; otherwise that icon is also the
            // placeholder and error image.
            String uri = playlist.getImage_300();

            if (uri == null) {
                Picasso.with(itemView.getContext())
                    .load(R.drawable.ico_menu_radio)
                    .into(icon);
            }
            else {
                Picasso.with(itemView.getContext())
                    .cancelRequest(icon);

                Picasso.with(itemView.getContext())
                    .load(uri)
                    .placeholder(R.drawable.ico_menu_radio)
                    .error(R.drawable.ico_menu_radio)
                    .into(icon);
            }

            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    CoreApp app = CoreApp.from(v.getContext());
                    app.open(v.getContext(), app.getUriBuilder().setPath("playlists/" + playlist.getId()).setParam("tracking", "search").build());
                }
            });
        }
    }


    /**
     * Shows four sections in a fixed order: artists, POIs, practical pages, playlists, with view
     * types 0 to 3. Any section may be null and then counts as zero rows.
     */
    static class SearchAdapter extends RecyclerView.Adapter
    {
        private CursorCollection<Artist> mArtists;
        private CursorCollection<Poi> mPois;
        private CursorCollection<Practical> mPractical;
        private CursorCollection<MusicPlaylist> mPlaylists;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            switch (viewType)
            {
                // Type numbers must match those returned by getItemViewType; a type outside 0 to 3
                // gets a practical holder.
                case 0:
                    return ArtistViewHolder.from(parent.getContext(), parent);

                case 1:
                    return PoiViewHolder.from(parent.getContext(), parent);

                case 2:
                    return PracticalViewHolder.from(parent.getContext(), parent);

                case 3:
                    return PlaylistViewHolder.from(parent.getContext(), parent);

                default:
                    return PracticalViewHolder.from(parent.getContext(), parent);
            }
        }


        /**
         * Holder classes are siblings, so at most one instanceof test matches; offsets are summed
         * as it goes so the position becomes an index inside that section.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            {
                // Artists come first, so their index equals the adapter position.
                if (holder instanceof ArtistViewHolder) {
                    ((ArtistViewHolder) holder).bind(mArtists.getItem(position));
                    return;
                }

                // Example with 2 artists, 3 POIs and 1 practical page: position 4 is a POI at
                // index 4 - 2 = 2, and position 6 is the first playlist at 6 - 6 = 0.
                int offset = mArtists != null ? mArtists.size() : 0;

                if (holder instanceof PoiViewHolder) {
                    ((PoiViewHolder) holder).bind(mPois.getItem(position - offset));
                }

                offset += mPois != null ? mPois.size() : 0;

                if (holder instanceof PracticalViewHolder) {
                    ((PracticalViewHolder) holder).bind(mPractical.getItem(position - offset));
                }

                offset += mPractical != null ? mPractical.size() : 0;

                if (holder instanceof PlaylistViewHolder) {
                    ((PlaylistViewHolder) holder).bind(mPlaylists.getItem(position - offset));
                }
            }
        }


        /**
         * Walks the sections in order, adding each size to a running end and returning the type of
         * the first section whose end exceeds the position. With 2 artists and 3 POIs, position 4
         * fails 4 < 2 and passes 4 < 5, giving type 1.
         */
        @Override
        public int getItemViewType(int position)
        {
            int end = 0;

            end += mArtists != null ? mArtists.size() : 0;

            if (position < end) {
                return 0;
            }

            end += mPois != null ? mPois.size() : 0;

            if (position < end) {
                return 1;
            }

            end += mPractical != null ? mPractical.size() : 0;

            if (position < end) {
                return 2;
            }

            end += mPlaylists != null ? mPlaylists.size() : 0;

            if (position < end) {
                return 3;
            }

            // Positions past the last section are typed as playlists.
            return 3;
        }


        /**
         * Sum of the four section sizes, treating a null section as empty; checkEmptyState tests
         * this against zero.
         */
        @Override
        public int getItemCount() {
            int count = 0;

            count += mArtists != null ? mArtists.size() : 0;
            count += mPois != null ? mPois.size() : 0;
            count += mPractical != null ? mPractical.size() : 0;
            count += mPlaylists != null ? mPlaylists.size() : 0;

            return count;
        }


        /**
         * Replaces the artist section and redraws every row, since any section change shifts the
         * positions of the sections after it.
         */
        public void addArtistResults(@NonNull CursorCollection<Artist> artists)
        {
            mArtists = artists;
            notifyDataSetChanged();
        }


        public void addPoiResults(@NonNull CursorCollection<Poi> pois)
        {
            mPois = pois;
            notifyDataSetChanged();
        }


        public void addPracticalResults(@NonNull CursorCollection<Practical> practical)
        {
            mPractical = practical;
            notifyDataSetChanged();
        }


        public void addPlaylistResults(@NonNull CursorCollection<MusicPlaylist> playlists)
        {
            mPlaylists = playlists;
            notifyDataSetChanged();
        }


        /**
         * Closes the cursors behind each section; the adapter is dropped by closeAdapter right
         * after.
         */
        public void close()
        {
            if (mArtists != null) mArtists.close();
            if (mPois != null) mPois.close();
            if (mPractical != null) mPractical.close();
            if (mPlaylists != null) mPlaylists.close();
        }
    }
}
