/*
 * A ContextWrapper that adds only one stored colour value, set and read by whoever builds or draws
 * the edge widgets.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.ColorInt;

/**
 * The context the edge-effect widgets (NoveListView, NoveScrollView, NoveGridView,
 * NoveHorizontalScrollView, NoveWebView, NoveViewPager) are built with; it carries the colour
 * their overscroll edge is to take and delegates everything else to the wrapped context.
 * From Android 5.0 the platform EdgeEffect paints a plain colour instead of the overscroll
 * drawables, so the colour is kept here for whoever draws the edge.
 */
public class ContextWrapperEdgeEffect extends ContextWrapper {
    /**
     * Starts at 0 and is never derived; it holds only what setEdgeEffectColor last stored.
     */
    @ColorInt
    private int mEdgeEffectColor;

    public ContextWrapperEdgeEffect(Context base) {
        super(base);
    }

    /**
     * Changing it neither notifies nor redraws anything; readers see the new value on their next
     * call.
     */
    public void setEdgeEffectColor(@ColorInt int color) {
        mEdgeEffectColor = color;
    }

    @ColorInt
    public int getEdgeEffectColor() {
        return mEdgeEffectColor;
    }
}
