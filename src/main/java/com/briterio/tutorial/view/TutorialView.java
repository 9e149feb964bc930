/*
 * Shows a swipeable strip of tutorial pages, each with a title, a description, a page indicator
 * and a close button. It stays hidden until showTutorialIfNecessary finds that a key's tutorial
 * has not been shown yet. That method marks the key as shown, fills the adapter, and posts the
 * slide-in animation. Closing slides the view down and out and hides it, and the optional tracker
 * is told about swipes and closes. The pager's height is set to the tallest page currently
 * instantiated.
 */
package com.briterio.tutorial.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.R;
import com.briterio.base.model.preferences.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TutorialView extends ViewPager {

    /**
     * Shared by every page's close button. If no listener is set, the first page built creates one
     * that calls hideTutorial.
     */
    private View.OnClickListener mOnDismissListener;
    /**
     * Run by showTutorial to bring the view on screen. It can be replaced with
     * setAnimationRunnable.
     */
    private Runnable mAnimationRunnable;
    private TutorialAnalyticsEventListener mAnalyticsTracker;
    private TutorialPageAdapter mAdapter;

    public TutorialView(Context context) {
        super(context);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Hidden at runtime until a tutorial is needed, but visible in the layout editor so it can
        // be previewed.
        if(isInEditMode()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

        mAdapter = new TutorialPageAdapter();

        setAdapter(mAdapter);

        // Horizontal padding of 8dp, with clipping turned off, lets neighbouring pages show at the
        // edges.
        setPadding((int)ScreenUtils.dp2px(getContext(), 8.0f), 0, (int)ScreenUtils.dp2px(getContext(), 8.0f), 0);
        setClipToPadding(false);

        // default runnable
        mAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                // Moves the view below its own bottom edge, so the slide-in starts out of sight.
                setTranslationY(getMeasuredHeight() + getPaddingBottom());

                // Becomes visible only after a 200 ms delay, while it is still out of sight.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(VISIBLE);
                        // drop a listener left behind by hideTutorial
                        animate().translationY(getPaddingLeft()).setInterpolator(new OvershootInterpolator()).setListener(null);
                    }
                }, 200);
            }
        };

        initTracking();
    }

    private void initTracking() {
        // tracking
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The tracker is optional; swipes go unreported until one is set.
                if(mAnalyticsTracker != null) {
                    mAnalyticsTracker.onSwipeEvent(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing here
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing here
            }
        });
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Find the height of the tallest child, and use this as the height of the pager
        int maxHeight = 0;
        // Children are measured with no height limit and the tallest one wins. For example, pages
        // of 120 and 180 px give an exact height of 180 px. Only instantiated pages count, so the
        // height can change as the user swipes.
        for(int counter = 0; counter < getChildCount(); counter++) {
            View child = getChildAt(counter);

            // let the child measure whatever height it needs
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int measuredHeight = child.getMeasuredHeight();
            if(measuredHeight > maxHeight) {
                maxHeight = measuredHeight;
            }
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    public void clearPages() {
        mAdapter.clearPages();
    }

    public void addPage(@StringRes int titleId, @StringRes int descriptionId, boolean shouldScroll, boolean canBeDismissed) {
        addPage(getContext().getResources().getString(titleId),
                getContext().getResources().getString(descriptionId),
                shouldScroll, canBeDismissed);
    }

    public void addPage(CharSequence title,
                        CharSequence description,
                        boolean shouldScroll, boolean canBeDismissed) {
        // A page is skipped only when both texts are empty; a page with only one of them is still
        // added.
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            return;
        }

        mAdapter.addPage(title, description);

        // scroll to the last added page
        if(shouldScroll) {
            // The adapter is notified before scrolling so its count includes the new page. The
            // third page added lands on index 2. Without scrolling, the caller must notify.
            mAdapter.notifyDataSetChanged();
            setCurrentItem(mAdapter.getCount() - 1, true);
        }
    }

    public void addPage(@StringRes int titleId, @StringRes int descriptionId, boolean canBeDismissed) {
        addPage(getContext().getResources().getString(titleId),
                getContext().getResources().getString(descriptionId),
                false, canBeDismissed);
    }

    public void addPage(CharSequence title,
                        CharSequence description,
                        boolean canBeDismissed) {
        addPage(title, description, false, canBeDismissed);
    }

    public void hideTutorial(@Nullable final AnimatorListenerAdapter endListener) {
        // track
        if(mAnalyticsTracker != null) {
            mAnalyticsTracker.onCloseEvent();
        }

        // Slides down by its own height plus its bottom padding, pulling back slightly first. When
        // the animation ends it sets GONE and then calls the caller's end listener.
        animate().translationY(getMeasuredHeight() + getPaddingBottom()).setInterpolator(new AnticipateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setVisibility(GONE);

                if (endListener != null) {
                    endListener.onAnimationEnd(animation);
                }
            }
        });
    }

    @SafeVarargs
    public final void showTutorialIfNecessary(@NonNull final String key, final Pair<CharSequence, CharSequence> ... tutorialMessages) {

        // If a tutorial is already on screen, it is hidden first and this method runs again when
        // the animation ends. By then the view is GONE, so the second pass goes on to the
        // preference check.
        if (getVisibility() == View.VISIBLE) {
            hideTutorial(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    showTutorialIfNecessary(key, tutorialMessages);
                }
            });
        } else if (UserPreferences.shouldShowTutorial(getContext(), key)) {
            // INVISIBLE, unlike GONE, keeps the view in layout, so it gets a measured height for
            // the slide-in while nothing is drawn.
            setVisibility(INVISIBLE);

            // Clear previous pages
            clearPages();

            // The key is marked before anything is shown, so each key's tutorial appears at most
            // once.
            UserPreferences.setTutorialShown(getContext(), key, true);

            if (tutorialMessages != null && tutorialMessages.length > 0) {
                if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    // Arrays.asList writes through to the varargs array, so this reverses the
                    // caller's array in place. Together with selecting the last index below, RTL
                    // users start on the first message.
                    Collections.reverse(Arrays.asList(tutorialMessages));
                }

                for (Pair<CharSequence, CharSequence> page : tutorialMessages) {
                    addPage(page.first, page.second, false);
                }

                // A single notification covers all the pages added without scrolling.
                mAdapter.notifyDataSetChanged();
            }

            // Setting the adapter again makes the pager rebuild its pages from the new data.
            setAdapter(mAdapter);

            showTutorial();

            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                setCurrentItem(mAdapter.getCount() - 1);
            }
        }
        else{
            setVisibility(GONE);
        }
    }

    private void showTutorial() {
        // Posting defers the animation until after layout, when the measured height it uses is
        // available.
        post(new Runnable() {
            @Override
            public void run() {
                mAnimationRunnable.run();
            }
        });
    }


    /**
     * Custom adapter in order to show tutorial pages
     */
    class TutorialPageAdapter extends PagerAdapter {

        ArrayList<Pair<CharSequence, CharSequence>> data = new ArrayList<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Pair<CharSequence, CharSequence> helpData = data.get(position);

            // Each position gets a freshly inflated cell; destroyItem removes it again.
            final View helpContainer = LayoutInflater.from(getContext()).inflate(R.layout.base_view_tutorial_cell, container, false);

            final TextView title = (TextView)ButterKnife.findById(helpContainer, R.id.tutorial_title);
            final TextView description = (TextView)ButterKnife.findById(helpContainer, R.id.tutorial_description);
            final IndicatorView indicator = (IndicatorView)ButterKnife.findById(helpContainer, R.id.tutorial_page_indicator);
            final View closeButton = ButterKnife.findById(helpContainer, R.id.tutorial_close);

            if(mOnDismissListener == null) {
                mOnDismissListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideTutorial(null);
                    }
                };
            }

            closeButton.setOnClickListener(mOnDismissListener);

            // The indicator receives the total page count and this cell's position.
            indicator.init(getCount(), position);

            title.setText(helpData.first);
            description.setText(helpData.second);

            container.addView(helpContainer);

            return helpContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public void addPage(CharSequence title, CharSequence description) {
            data.add(new Pair<>(title, description));
        }

        public void clearPages() {
            // Notifying at once keeps the pager's count in step with the emptied list.
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object data) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == data;
        }
    }

    //
    // Setters
    //

    public void setOnDismissListener(OnClickListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    /**
     * Replaces the default slide-in; it runs on the UI thread each time showTutorial posts it.
     */
    public void setAnimationRunnable(Runnable animationRunnable) {
        this.mAnimationRunnable = animationRunnable;
    }

    public void setAnalyticsTracker(TutorialAnalyticsEventListener analyticsTracker) {
        this.mAnalyticsTracker = analyticsTracker;
    }

    public interface TutorialAnalyticsEventListener {
        void onSwipeEvent(int position);
        void onCloseEvent();
    }
}
