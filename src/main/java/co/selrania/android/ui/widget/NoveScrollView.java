/*
 * A ScrollView that wraps its context in a ContextWrapperEdgeEffect before the parent constructor
 * runs. It reads an edge color from styled attributes and pushes that color to the wrapper. It
 * also forwards every scroll change to one optional listener. Because getContext() returns the
 * wrapper, the unwrapped context is kept separately and exposed through getOriginalContext().
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import co.selrania.android.library.ui.R;

public class NoveScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int left, int top, int oldLeft, int oldTop);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    private Context mOriginalContext;
    private int mEdgeColor = Color.WHITE;

    public NoveScrollView(Context context) {
        // The wrap has to sit inside the super call, because nothing can run before it;
        // setEdgeEffectColor casts getContext() to the wrapper type, so every constructor must
        // wrap the same way.
        super(new ContextWrapperEdgeEffect(context));
        init(context, null, 0);
    }

    public NoveScrollView(Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        init(context, attrs, 0);
    }

    public NoveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(new ContextWrapperEdgeEffect(context), attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mOriginalContext = context;
        if (attrs != null) {
            // The NoveListView styleable is shared here; the constructor's defStyle goes in the
            // defStyleRes slot, with 0 as defStyleAttr.
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.NoveListView, 0, defStyle);
            mEdgeColor = t.getColor(R.styleable.NoveListView_edgeeffect_color, Color.WHITE);
            t.recycle();
        }
        // White is the default, so it is never pushed: an XML color of white leaves the wrapper's
        // color as it was.
        if (mEdgeColor != Color.WHITE) {
            setEdgeEffectColor(mEdgeColor);
        }
    }

    @Override
    public void setEdgeEffectColor(int color) {
        // In layout preview the call returns before touching the wrapper.
        if (isInEditMode()) {
            return;
        }
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(color);
    }

    /**
     * This is the context handed to the constructor, not the wrapper that getContext() returns.
     */
    public Context getOriginalContext() {
        return mOriginalContext;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(@Nullable OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }
}
