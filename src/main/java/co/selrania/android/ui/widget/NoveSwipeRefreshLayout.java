/*
 * A SwipeRefreshLayout that intercepts a touch only when the parent would intercept it and a
 * gesture detector judges the scroll to be mostly vertical.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class NoveSwipeRefreshLayout extends SwipeRefreshLayout {

    private GestureDetector mGestureDetector;

    public NoveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both super and the detector are called on every event so each keeps its own tracking
        // state, even when the result is thrown away.
        boolean intercept = super.onInterceptTouchEvent(ev);
        return mGestureDetector.onTouchEvent(ev) && intercept;
    }

    // Return true if we're scrolling mostly in the y direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are measured since the previous scroll event: dx 3 and dy 8 count as
            // vertical and allow interception.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
