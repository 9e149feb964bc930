/*
 * Extends NoveScrollView so that nested scrolling views can keep their gestures. Each view passed
 * to registerTouchListenerContainer gets a touch listener that asks its parent chain not to
 * intercept, and this view's own touch listener lifts that request again. onInterceptTouchEvent
 * ignores a whole multi-touch gesture and first offers each event to the direct children.
 * Otherwise it intercepts only when the superclass would and the gesture is mostly vertical.
 * Scroll changes go to OnScrollListeners, whose list is created on the first add.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Vector;

/**
 * Custom scroll view to enable the scroll within scroll 
 */
public class VerticalScrollView extends NoveScrollView {
    
    private List<OnScrollListener> mScrollListeners;
    private GestureDetector mGestureDetector;
    private Vector<View> mChildScrollViews;
    private OnTouchListener mChildListener;
    /**
     * Holds the down time of a gesture that had more than one pointer; later single-pointer events
     * with the same down time are still not intercepted.
     */
    private long mCancelEventWithDownTime = 0;
    
    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
        
        mChildScrollViews = new Vector<View>();
        mChildListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // requestDisallowInterceptTouchEvent passes up the parent chain, so this scroll
                // view stops intercepting for the gesture too; returning false still lets the
                // child handle the touch.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };
        
        this.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches this view's own listener lets the registered children's
                // parents intercept again.
                for (View view : mChildScrollViews) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);    
                }
                return false;
            }
        });
        
    }
    
    public void addOnScrollListener(OnScrollListener onScrollListener) {
        if (mScrollListeners == null) {
            mScrollListeners = new Vector<OnScrollListener>();
        }
        mScrollListeners.add(onScrollListener);
    }

    /**
     * Removal matches by equals, so this removes only an object that was also added as an
     * OnScrollListener.
     */
    public void removeOnScrollListener(OnScrollChangedListener l) {
        if (mScrollListeners != null) {
            mScrollListeners.remove(l);
        } 
    }

    public void removeOnScrollListener(OnScrollListener l) {
        if (mScrollListeners != null) {
            mScrollListeners.remove(l);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListeners != null) {
            for (OnScrollListener onScrollListener : mScrollListeners) {
                onScrollListener.onScroll(l, t, oldl, oldt);
            }
        }
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // A scroll counts as vertical only when vertical travel is larger. For example, dx 3
            // and dy 10 returns true, and a tie counts as horizontal.
            if(Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            return false;                            
        }
    }
    
    public void registerTouchListenerContainer(View view) {
        mChildScrollViews.add(view);
        view.setOnTouchListener(mChildListener);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() != 1) {
            mCancelEventWithDownTime = ev.getDownTime();
            return false;
            
        } else {
            if (mCancelEventWithDownTime == ev.getDownTime()) {
                return false;
            }
        }
        int childCount = getChildCount();
        boolean result = false;
        // Calls each direct child's onTouchEvent and stops at the first child that consumes the
        // event; a consumed event makes this view intercept.
        for (int i = 0; i < childCount && !result; i ++) {
            result = getChildAt(i).onTouchEvent(ev);
        }
        // && binds tighter than ||, so the result is true if a child consumed the event, or if
        // both the superclass and the detector agree. The detector is fed only when the superclass
        // returns true.
        return (result || super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev));
    }

}
