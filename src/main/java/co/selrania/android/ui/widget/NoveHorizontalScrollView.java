/*
 * Horizontal scroll view whose overscroll edge effect color comes from the edgeeffect_color
 * attribute of the NoveListView styleable. Both constructors wrap the context in a
 * ContextWrapperEdgeEffect before calling super, so getContext later returns that wrapper and the
 * color can be handed to it.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;

import co.selrania.android.library.ui.R;

/**
 * An HorizontalScrollView that supports some added features
 * - Edge effect color with edgeeffect_color
 * <p>
 * <p/>
 */
public class NoveHorizontalScrollView extends HorizontalScrollView {
    private int mEdgeColor = -1;

    public NoveHorizontalScrollView(@NonNull Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        init(context,attrs,0);
    }

    public NoveHorizontalScrollView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextWrapperEdgeEffect(context), attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    /**
     * Attributes are read with the caller's context, not the wrapper. Without attrs, or when the
     * attribute is absent, no color is set.
     */
    private void init(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoveListView, 0, defStyleAttr);
            mEdgeColor = typedArray.getColor(R.styleable.NoveListView_edgeeffect_color, -1);
            typedArray.recycle();
        }

        if (mEdgeColor != -1) {
            setEdgeEffectColor(mEdgeColor);
        }
    }

    /**
     * Replaces the platform behavior: the color goes to the context wrapper instead of the
     * superclass.
     */
    @Override
    public void setEdgeEffectColor(int color) {
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(color);
    }

}
