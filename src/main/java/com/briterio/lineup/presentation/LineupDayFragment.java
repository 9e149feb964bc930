/*
 * A fragment that shows one festival day as a ViewPager of LineupView pages with tabs: one
 * all-stages page plus one page per stage. forDate puts the date id and an optional stage id (-1
 * for none) into the arguments, and onCreate reads them back. onViewCreated builds the adapter,
 * selects the requested stage, hides the tabs when only one page exists and shows an empty view
 * when the day has no lineup. In right-to-left layouts the stage list is reversed and the
 * all-stages page moves to the last position; getItemOffset and isFirstItem convert between pager
 * positions and stage list indexes.
 */
package com.briterio.lineup.presentation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.BriterioTabLayout;
import com.briterio.base.view.CoreFragment;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.lineup.R;
import com.briterio.lineup.view.LineupView;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.StageDataProvider;

import java.util.Collections;
import java.util.List;

/**
 * Shows the lineup of a single day
 */
public class LineupDayFragment
        extends CoreFragment {

    //region Factory
    public static LineupDayFragment forDate(@NonNull EditionDate date) {
        // -1 means no stage is preselected, so the pager keeps its default page.
        return forDate(date, -1);
    }

    public static LineupDayFragment forDate(@NonNull EditionDate date, int stageId) {
        Bundle args = new Bundle();
        args.putInt("id", date.id);
        args.putInt("stageId", stageId);

        LineupDayFragment fragment = new LineupDayFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region Members
    private static ArtistDataProvider mArtistDataProvider;
    private int mDateId;
    private int mStageId;
    private ViewPager mViewPager;
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is static, so each new fragment reassigns the provider that all instances
        // share.
        mArtistDataProvider = DataProviders.from(getContext()).get(ArtistDataProvider.class);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave both ids at -1.
            mDateId = args.getInt("id", -1);
            mStageId = args.getInt("stageId", -1);
        }
    }

    /**
     * Returns -1 for the all-stages page (first in left-to-right order, last in right-to-left);
     * other pages map through the adapter's index.
     */
    public int getCurrentStageId() {
        // Before the view exists, or on the all-stages page, the result is -1, the same as "no
        // stage".
        if (mViewPager == null)
            return -1;

        int currentItem = mViewPager.getCurrentItem();
        if (((LineupStageAdapter) mViewPager.getAdapter()).isFirstItem(currentItem))
            return -1;

        // Example left-to-right: pager page 2 maps to stage list index 1.
        return ((LineupStageAdapter) mViewPager.getAdapter()).findIdForIndex(currentItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_fragment_day, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View
        BriterioTabLayout tabs = ButterKnife.findById(view, R.id.tabs);
        ViewGroup emptyContainer = ButterKnife.findById(view, R.id.empty_container);
        mViewPager = ButterKnife.findById(view, R.id.pager);
        int layoutDirection = view.getContext().getResources().getConfiguration().getLayoutDirection();

        final LineupStageAdapter adapter = new LineupStageAdapter(view.getContext(), mDateId, layoutDirection);
        mViewPager.setAdapter(adapter);
        tabs.setupWithViewPager(mViewPager);

        // In right-to-left layouts the all-stages page is the last one, so the pager opens there,
        // just as it opens on page 0 left-to-right.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            mViewPager.setCurrentItem(adapter.getCount() - 1);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // the 'all stages' page has no stage, so it is not tracked
                int offset = adapter.getItemOffset();
                // Turns the page into a stage list index. Left-to-right, page 0 becomes -1;
                // right-to-left, the last page becomes mData.size(). Both fail the bounds check,
                // so the all-stages page is never tracked.
                position -= offset;
                if (position >= 0 && position < adapter.mData.size()) {
                    Stage selectedItem = adapter.mData.get(position);
                    if(selectedItem != null){
                        Analytics.getAnalytics().trackLineupSelectStage(String.valueOf(selectedItem.id), selectedItem.name);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // This runs after the right-to-left jump, so a matching requested stage overrides it.
        int stageTabIndex = adapter.findIndexForId(mStageId);
        if (stageTabIndex != -1) {
            mViewPager.setCurrentItem(stageTabIndex);
        }

        // getCount is either 1 or at least 3, so the tabs are hidden only when there is a single
        // page.
        tabs.setVisibility(mViewPager.getAdapter().getCount() < 3 ? View.GONE : View.VISIBLE);

        // Shows the empty view instead of the pager when the day has no lineup data.
        if(mArtistDataProvider.hasLineup(mDateId)){
            emptyContainer.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
        }else{
            emptyContainer.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        }
    }

    //endregion

    //region Adapter
    public static class LineupStageAdapter
            extends PagerAdapter {

        //region Members
        private List<Stage> mData;
        private Context mContext;
        private int mDateId;
        /**
         * Set only when the string resource skipLineupStageSeparation is exactly "true"; it then
         * reduces the pager to the all-stages page.
         */
        private boolean mSkipLineupStageSeparation;
        private int layoutDirection;

        //endregion

        //region Constructor
        public LineupStageAdapter(@NonNull Context context, int dateId, int layoutDirection) {
            mContext = context.getApplicationContext();
            mDateId = dateId;
            this.layoutDirection = layoutDirection;
            // The reversal below changes this list in place, so stage order matches right-to-left
            // page order.
            mData = DataProviders.from(mContext).get(StageDataProvider.class).getAllStagesForDay(mDateId);
            if(layoutDirection == View.LAYOUT_DIRECTION_RTL){
                Collections.reverse(mData);
            }

            mSkipLineupStageSeparation = "true".equals(mContext.getResources().getString(R.string.skipLineupStageSeparation));
        }
        //endregion

        public int findIndexForId(int id) {
            // Returns a pager position rather than a list index, or -1 when no stage has this id.
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                Stage stage = mData.get(i);
                if (stage.id == id) {
                    // Adds the all-stages page when it leads (left-to-right order).
                    return i + getItemOffset();
                }
            }
            return -1;
        }

        public int findIdForIndex(int index) {
            // This is the inverse of findIndexForId; callers must first rule out the all-stages
            // position with isFirstItem.
            return mData.get(index - getItemOffset()).id;
        }

        //region Pager Adapter
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new page is built for each position; the collection set here is closed again in
            // destroyItem.
            LineupView lineupView = new LineupView(container.getContext());
            container.addView(lineupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The first item is the 'all stages' lineup, the others are the per stage lineups.
            lineupView.setCollection(isFirstItem(position)
                    ? DataProviders.from(container.getContext()).get(ArtistDataProvider.class).getLineup(mDateId)
                    : DataProviders.from(container.getContext()).get(ArtistDataProvider.class).getLineup(mDateId, mData.get(position - getItemOffset()).id),
                    isFirstItem(position));

            return lineupView;
        }

        /**
         * Position of the all-stages page: 0 left-to-right, getCount() - 1 right-to-left.
         */
        private boolean isFirstItem(int position) {
            if(layoutDirection == View.LAYOUT_DIRECTION_RTL){
                return position == getCount() - 1;
            }else {
                return position == 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Any exception while closing the page's collection is swallowed, so removing a page
            // never fails.
            try {
                ((LineupView) object).getCollection().close();
            } catch (Exception e) {
                // NOOP
            }
        }

        @Override
        public int getCount() {
            int count = mData.size();
            // Example: 4 stages give 5 pages. A single stage, no stages, or the skip flag give 1
            // page, and that page is the all-stages one.
            return (count == 1 || mSkipLineupStageSeparation) ? 1 : count + 1;
        }

        /**
         * Number of stages, not counting the all-stages page.
         */
        public int getRawCount(){
            return mData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (isFirstItem(position)) {
                return mContext.getResources().getString(R.string.lineup_tab_all_stages);
            } else {
                int offset = getItemOffset();
                Stage stage = mData.get(position - offset);
                // A missing stage or stage name gives a title of three spaces.
                String title = stage != null && stage.name != null ? stage.name : "   ";
                // Titles over 22 characters are cut to 20 plus "..."; for example, a 25-character
                // name becomes 23 characters.
                if (title.length() > 22) {
                    title = title.substring(0, 20) + "...";
                }

                return title;
            }
        }
        //endregion
        private int getItemOffset(){
            // Right-to-left, the all-stages page is last, so pager positions and list indexes
            // match.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL){
                return 0;
            } else {
                //'all lineup' is the first item, so the actual index must not include that one
                return 1;
            }
        }

    }
    //endregion
}
