/*
 * Grid view whose overscroll edge effect color can be set through the edgeeffect_color attribute
 * of the NoveListView styleable. Each constructor wraps the context in a ContextWrapperEdgeEffect
 * before passing it up, so getContext returns that wrapper and setEdgeEffectColor can cast it and
 * hand the color over.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import co.selrania.android.library.ui.R;

/**
 * Added functionality on top of {@link GridView}:
 * - Edge effect color with edgeeffect_color (color)
 * <p/>
 */

public class NoveGridView extends GridView {
    /**
     * -1 marks no color. Because -1 is also the int value of opaque white, that color is never
     * applied from the attribute.
     */
    private int mEdgeColor = -1;

    public NoveGridView(Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        init(context, attrs);
    }

    public NoveGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextWrapperEdgeEffect(context), attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NoveListView, 0, 0);
            mEdgeColor = a.getColor(R.styleable.NoveListView_edgeeffect_color, -1);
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
}
