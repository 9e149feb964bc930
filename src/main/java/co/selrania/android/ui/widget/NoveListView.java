package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.annotation.NonNull;

import co.selrania.android.library.ui.R;

/**
 * Added functionality on top of {@link ListView}:
 * - Edge effect color with edgeeffect_color (color)
 * - ignore_horizontal_touches (bool), to only intercept touches that scroll vertically.
 * <p/>
 */
public class NoveListView extends ListView {
    private int mEdgeColor = -1;

    @NonNull private Context mOriginalContext;
    private Boolean mIgnoreHorizontalTouches = false;
    private GestureDetector mGestureDetector;

    public NoveListView(Context context) {
        // This constructor wraps the context like the others, so setEdgeEffectColor can cast it and
        // the gesture detector is set up.
        super(new ContextWrapperEdgeEffect(context));
        init(context, null, 0);
    }

    public NoveListView(Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        init(context, attrs, 0);
    }

    public NoveListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextWrapperEdgeEffect(context), attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, AttributeSet attrs, int defStyle) {
        // Kept because getContext() returns the edge effect wrapper rather than the context passed
        // in.
        mOriginalContext = context;
        mGestureDetector = new GestureDetector(context, new YScrollDetector());

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoveListView, 0, defStyle);
            mEdgeColor = a.getColor(R.styleable.NoveListView_edgeeffect_color, -1);
            mIgnoreHorizontalTouches = a.getBoolean(R.styleable.NoveListView_ignore_horizontal_touches, false);
            a.recycle();
        }

        if (mEdgeColor != -1) {
            setEdgeEffectColor(mEdgeColor);
        }
    }

    @Override
    public void setEdgeEffectColor(int color) {
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(color);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If setting is on, only intercept the event when it is actually vertical scrolling
        if(mIgnoreHorizontalTouches) {
            final boolean superResult = super.onInterceptTouchEvent(ev);
            final boolean myResult = mGestureDetector.onTouchEvent(ev);
            // Both must agree: the list's own intercept and a mostly vertical scroll, so
            // horizontal drags pass to children.
            return superResult && myResult ;
        }
        return super.onInterceptTouchEvent(ev);
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only return true when user is scrolling vertically
            return Math.abs(distanceY) > Math.abs(distanceX);
        }

    }

    /**
     * Get the context used to set up this list view
     * @return The context used to set up this list view
     */
    @NonNull
    public Context getOriginalContext() {
        return mOriginalContext;
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }
}
