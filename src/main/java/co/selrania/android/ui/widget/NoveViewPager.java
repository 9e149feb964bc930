/*
 * Extends ViewPager so that paging can be switched off by refusing touch events, the pages can
 * loop in circular mode, and a background thread can advance the pages as a carousel. One internal
 * listener, registered in init, relays page-change callbacks to a local listener list, and in
 * circular mode it rewrites the positions it reports. The edge-effect colour is applied through
 * the ContextWrapperEdgeEffect passed to super. The private scroller is swapped by reflection for
 * a ScrollerCustomDuration so that scroll speed can be scaled. init is skipped in edit mode, which
 * leaves the listener list and scroller null there.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.selrania.android.library.ui.R;

import java.lang.reflect.Field;
import java.util.Vector;

public class NoveViewPager extends ViewPager {

    /**
     * Created in init; it stays null when init is skipped in edit mode, so the add, remove and
     * clear methods below rely on init having run.
     */
    private Vector<OnPageChangeListener> mPageChangeListeners;
    private boolean mPagingEnabled = true;

    /**
     * Once set, onPageScrolled treats the first and last adapter pages as copies and jumps across
     * them without animation; nothing resets it.
     */
    private boolean mIsCircular = false;

    // Carousel
    private long mCarouselDuration = 3000;
    /**
     * Non-null only while a carousel thread exists, so startCarouselMode starts at most one thread
     * until stopCarouselMode clears it.
     */
    private Thread mCarouselThread;
    private boolean mCarouselMode = false;
    private ScrollerCustomDuration mScroller = null;
    /**
     * Any touch sets this, and the carousel then skips its next advance and clears it, so a user
     * swipe delays auto-advance by one interval.
     */
    private boolean mTouched = false;
    private int mEdgeColor = Color.WHITE;

    public NoveViewPager(Context context, AttributeSet attrs) {
        // setEdgeEffectColor later casts getContext() to ContextWrapperEdgeEffect, so the wrapped
        // context must be the one handed to super.
        super(new ContextWrapperEdgeEffect(context), attrs);
        
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public void setCircular() {
        mIsCircular = true;
    }

    /**
     * This replaces ViewPager's single listener slot, which holds the relay installed in init, so
     * listeners added with addOnPageChangeListener stop receiving callbacks.
     */
    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }
    
    /**
     * Ignore touch events when paging is disabled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Set before the paging check, so touches postpone the carousel even while paging is
        // disabled.
        mTouched = true;
        if (mPagingEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Do not intercept when disabled
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mPagingEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            // Not intercepting leaves every event to the child views while paging is off.
            return false;
        }

    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    public boolean isPagingEnabled() {
        return mPagingEnabled;
    }

    /**
     * Overrides ViewPager's method: the listener goes only into the local list and is called by
     * SuperOnPageListener, not by ViewPager itself.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListeners.remove(listener);
    }

    public void clearOnPageChangeListeners() {
        mPageChangeListeners.clear();
    }

    /**
     * Calling this again while a carousel runs only changes the interval, because the thread reads
     * mCarouselDuration before each sleep.
     */
    public void startCarouselMode(long duration) {
        mCarouselMode = true;
        mCarouselDuration = duration;
        if (mCarouselThread == null) {
            mCarouselThread = new Thread() {

                @Override
                public void run() {
                    // The loop advances before it sleeps, so the first slide happens at once.
                    // stopCarouselMode's interrupt cuts the sleep short, and the loop then exits
                    // on the cleared flag.
                    while (mCarouselMode) {
                        slideNext();
                        try {
                            Thread.sleep(mCarouselDuration);
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // Runs on the background thread and only reads state, posting setCurrentItem to
                // the UI thread. Example: with 5 pages and item 4 showing, 4 + 1 is not below 5,
                // so it wraps to item 0.
                public void slideNext() {
                    if (!mTouched) {
                        int count = getAdapter().getCount();
                        // Captured as final so the posted runnable uses the item read now rather
                        // than a later value.
                        final int currentItem = getCurrentItem();
                        if (currentItem + 1 < count) {
                            post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    setCurrentItem(currentItem + 1, true);
                                }
                            });
                        } else {
                            post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    setCurrentItem(0, true);
                                }
                            });
                        }
                    }
                    mTouched = false;
                }
            };
            mCarouselThread.start();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Installs the custom scroller first, so setScrollDurationFactor has mScroller to work on.
        postInitViewPager();
        mPagingEnabled = true;
        mPageChangeListeners = new Vector<OnPageChangeListener>();
        // The only listener given to ViewPager; every callback to the local list passes through
        // it.
        super.setOnPageChangeListener(new SuperOnPageListener());
        
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoveListView, 0, 0);
            mEdgeColor = typedArray.getColor(R.styleable.NoveListView_edgeeffect_color, Color.WHITE);
            typedArray.recycle();
        }
        // White doubles as "not set", so an attribute that asks for white is not applied.
        if (mEdgeColor != Color.WHITE) {
            setEdgeEffectColor(mEdgeColor);
        }
    }

    /**
     * Reads ViewPager's private mScroller and static sInterpolator by reflection and installs a
     * ScrollerCustomDuration with the same interpolator. Any exception is swallowed, leaving
     * mScroller null, and setScrollDurationFactor then throws NullPointerException.
     */
    private void postInitViewPager() {
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // get(null) works because sInterpolator is static.
            mScroller =  new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScroller.setScrollDurationFactor(scrollFactor);
    }

    public void setEdgeEffectColor(int color) {
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(color);
    }

    /**
     * The flag is cleared before the interrupt so the woken loop exits. Dropping the reference
     * lets a later startCarouselMode create a new thread.
     */
    public void stopCarouselMode() {
        mCarouselMode = false;
        if (mCarouselThread != null) {
            mCarouselThread.interrupt();
            mCarouselThread = null;
        }
    }

    /**
     * Retrieve the fragment for a specific position.
     * 
     * If you are using a FragmentStatePagerAdapter, you can pass null
     * as fragment manager
     */
    public Fragment getFragmentForIndex(FragmentManager fragmentManager, int position) {
        // For a FragmentStatePagerAdapter the fragment comes from the adapter's getItem; otherwise
        // it is looked up by tag.
        if (getAdapter() instanceof FragmentStatePagerAdapter) {
            return ((FragmentStatePagerAdapter) getAdapter()).getItem(position);
        } else if (fragmentManager != null) {
            // Uses the tag FragmentPagerAdapter gives its fragments; view id 7 and position 2 give
            // "android:switcher:7:2".
            return fragmentManager.findFragmentByTag("android:switcher:" + getId() + ":" + position);
        } else {
            return null;
        }
    }

    private class SuperOnPageListener implements OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
            for (OnPageChangeListener listener : mPageChangeListeners) {
                listener.onPageScrollStateChanged(state);
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mIsCircular) {
                int count = getAdapter().getCount();
                // Reaching the trailing copy of the first real page jumps to 1 without animation.
                // Example: with count 5 (3 real pages), position 4 jumps to 1, and listeners see
                // position 1.
                if (position == (count - 1)) {
                    setCurrentItem(1, false);
                    for (OnPageChangeListener listener : mPageChangeListeners) {
                        listener.onPageScrolled(1, positionOffset, positionOffsetPixels);
                    }
                } else if (position == 0) {
                    // Resting with offset 0 on the leading copy of the last real page jumps to
                    // count - 2 (3 when count is 5) and reports that page as both scrolled and
                    // selected.
                    if (positionOffset == 0) {
                        setCurrentItem(count - 2, false);
                        for (OnPageChangeListener listener : mPageChangeListeners) {
                            listener.onPageScrolled(count - 2, positionOffset, positionOffsetPixels);
                            listener.onPageSelected(count - 2);
                        }
                    } else {
                        for (OnPageChangeListener listener : mPageChangeListeners) {
                            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                        }
                    }
                } else {
                    for (OnPageChangeListener listener : mPageChangeListeners) {
                        listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }
            } else {
                for (OnPageChangeListener listener : mPageChangeListeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        /**
         * Positions are relayed unchanged, so in circular mode listeners can see the copy
         * positions 0 and count - 1.
         */
        public void onPageSelected(int position) {
            for (OnPageChangeListener listener : mPageChangeListeners) {
                listener.onPageSelected(position);
            }
        }
    }
    
    /**
     * Position arithmetic for an adapter with count real items padded to count + 2, where position
     * 0 repeats the last real item and count + 1 repeats the first.
     */
    public static class CircularAdapterHelper {
        /**
         * Maps a padded position to a real index. With count 3: 0 gives 2, 1 gives 0, 3 gives 2
         * and 4 gives 0.
         */
        public static int toCircularPosition(int position, int count) {
            if (position == count + 1) {
                position = 1;
            } 
            
            if (position == 0) {
                position = count;
            }
            
            return position - 1;
        }

        public static int toCircularSize(int size) {
            return size + 2;
        }
        
        /**
         * Inverse mapping for real indexes 0 to count - 1, so real index 0 becomes padded position
         * 1.
         */
        public static int toRealPosition(int position) {
            return position + 1;
        }
    }
 
}
