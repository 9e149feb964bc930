/*
 * Scales the duration of each scroll started with an explicit duration by a factor that can be
 * changed; the factor is 1 by default.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scroll durations are multiplied by a factor (used by NoveViewPager to slow
 * down or speed up paging).
 */
public class ScrollerCustomDuration extends Scroller {
    private double mScrollFactor = 1;

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // Takes effect from the next startScroll; a scroll that is already running keeps its
        // duration.
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The result is truncated to int: factor 1.5 turns 250 ms into 375 ms, and factor 0.5
        // turns 333 ms into 166 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }
}
