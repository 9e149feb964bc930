/*
 * Extends WebView so its edge-effect glow colour comes from the edgeeffect_color attribute or from
 * setEdgeEffectColor, applied through the ContextWrapperEdgeEffect that both constructors pass to
 * super before calling init.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import co.selrania.android.library.ui.R;

public class NoveWebView extends WebView {
    private int mEdgeColor = Color.WHITE;

    public NoveWebView(Context context, AttributeSet attrs) {
        super(new ContextWrapperEdgeEffect(context), attrs);
        init(context, attrs, 0);
    }

    public NoveWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextWrapperEdgeEffect(context), attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoveListView, 0, defStyleAttr);
            mEdgeColor = typedArray.getColor(R.styleable.NoveListView_edgeeffect_color, Color.WHITE);
            typedArray.recycle();
        }
        // White counts as "not set", so white is never pushed to the wrapper.
        if (mEdgeColor != Color.WHITE) {
            setEdgeEffectColor(mEdgeColor);
        }
    }
    
    /**
     * The cast relies on the constructors having wrapped the context.
     */
    public void setEdgeEffectColor(int color) {
        ((ContextWrapperEdgeEffect) getContext()).setEdgeEffectColor(color);
    }
}
