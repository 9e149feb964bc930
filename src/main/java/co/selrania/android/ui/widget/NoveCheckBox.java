/*
 * Extends the AppCompat check box with a custom typeface and HTML text, both read from the
 * NoveTextView style attributes at inflation and again whenever a text appearance is applied. It
 * also offers a switch that stops clicks from changing the checked state. Every constructor passes
 * its attributes to construct, which sends them through applyTextAppearance. performClick and
 * toggle share the mBlockToggle flag, so only the toggle made during a click is suppressed.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatCheckBox;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.library.ui.R;

/**
 * A CheckBox that supports some added features
 * - Typeface attribute
 * - Html in text attribute
 * - You can use the {@link #setCheckableOnClick(boolean)} method to stop a click from toggling the checked state
 */
public class NoveCheckBox extends AppCompatCheckBox {
    private boolean mCheckableOnClick = true;
    /**
     * True only while performClick runs with clicks made non-checkable; toggle reads it to decide
     * whether to skip the state change.
     */
    private boolean mBlockToggle = false;

    public NoveCheckBox(Context context) {
        super(context);
        construct(context, null, 0);
    }

    public NoveCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context, attrs, defStyleAttr);
    }

    public NoveCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context, attrs, 0);
    }

    private void construct(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NoveTextView, 0, defStyleAttr);
        applyTextAppearance(a);
    }

    /**
     * Typeface and HTML are applied only when present, so absent attributes leave the current
     * values alone. The array is recycled in finally, so each caller must pass a freshly obtained
     * one and not use it afterwards.
     */
    private void applyTextAppearance(TypedArray a) {
        try {
            String typeface = a.getString(R.styleable.NoveTextView_typeface);
            if(typeface != null) {
                setTypeface(TypefaceUtils.load(getContext(), typeface));
            }
            String htmlText = a.getString(R.styleable.NoveTextView_html);
            if(htmlText != null) {
                setHtml(htmlText);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * The platform applies the standard appearance first; the same style is then read again for
     * the custom typeface and HTML attributes.
     */
    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        applyTextAppearance(context.obtainStyledAttributes(resid, R.styleable.NoveTextView));
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        super.setTextAppearance(resId);
        applyTextAppearance(getContext().obtainStyledAttributes(resId, R.styleable.NoveTextView));
    }

    public void setHtml(String html) {
        super.setText(Html.fromHtml(html));
    }

    /**
     * Whether a click toggles the checked state. Defaults to true.
     */
    public void setCheckableOnClick(boolean checkableOnClick) {
        mCheckableOnClick = checkableOnClick;
    }

    /**
     * CompoundButton's click handling calls toggle before notifying listeners. Raising the flag
     * around super skips that toggle but still runs click listeners, and clearing it afterwards
     * keeps direct toggle calls working. With setCheckableOnClick(false), a click leaves an
     * unchecked box unchecked and returns the listener result.
     */
    @Override
    public boolean performClick() {
        mBlockToggle = !mCheckableOnClick;
        final boolean handled = super.performClick();
        mBlockToggle = false;
        return handled;
    }

    @Override
    public void toggle() {
        if (!mBlockToggle) {
            super.toggle();
        }
    }
}
