/*
 * A SwitchCompat that applies a custom typeface named by the NoveTextView typeface attribute. It
 * does this at construction and again each time a text appearance style is set. Each path obtains
 * a TypedArray and hands it to applyTextAppearance, which recycles it.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.SwitchCompat;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.library.ui.R;

/*
 * Style class for Switch controls
 */
public class NoveSwitch extends SwitchCompat {
    public NoveSwitch(Context context) {
        super(context);
        construct(context, null, 0);
    }

    public NoveSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context, attrs, defStyle);
    }

    public NoveSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context, attrs, 0);
    }

    private void construct(Context context, AttributeSet attrs, int defStyleAttr) {
        // The NoveTextView styleable is reused here, with 0 as defStyleAttr and the constructor's
        // style as defStyleRes.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NoveTextView, 0, defStyleAttr);
        applyTextAppearance(a);
    }

    private void applyTextAppearance(TypedArray a) {
        // This method owns the array: the finally block recycles it even if loading the typeface
        // throws, so callers must not touch the array afterwards.
        try {
            String typeface = a.getString(R.styleable.NoveTextView_typeface);
            if (typeface != null) {
                setTypeface(TypefaceUtils.load(getContext(), typeface));
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        // super applies the platform attributes first, so the custom typeface is set last and
        // wins.
        super.setTextAppearance(context, resId);

        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.NoveTextView);
        applyTextAppearance(a);
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        // This is the single-argument overload that TextView offers from API 23; it takes the
        // appearance from the view's own context.
        super.setTextAppearance(resId);

        TypedArray a = getContext().obtainStyledAttributes(resId, R.styleable.NoveTextView);
        applyTextAppearance(a);
    }
}
