/*
 * Extends the AppCompat radio button with a custom typeface and HTML text, both taken from the
 * NoveTextView style attributes during inflation and whenever a text appearance is applied. A flag
 * can also stop clicks from changing the checked state. Every constructor routes its attributes
 * through construct into applyTextAppearance. performClick and toggle coordinate through
 * mBlockToggle, so only the toggle made during a click is skipped.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatRadioButton;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.library.ui.R;

/**
 * A RadioButton that supports some added features
 * - Typeface attribute
 * - Html in text attribute
 * - You can use the {@link #setCheckableOnClick(boolean)} method to stop a click from toggling the checked state
 */
public class NoveRadioButton extends AppCompatRadioButton {
    private boolean mCheckableOnClick = true;
    /**
     * Set only for the duration of performClick when clicks are not allowed to check the button.
     */
    private boolean mBlockToggle = false;

    public NoveRadioButton(Context context) {
        super(context);
        construct(context, null, 0);
    }

    public NoveRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context, attrs, defStyleAttr);
    }

    public NoveRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context, attrs, 0);
    }

    private void construct(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NoveTextView, 0, defStyleAttr);
        applyTextAppearance(a);
    }

    /**
     * Each attribute is applied only when present. The array is recycled in finally, so every
     * caller must supply a newly obtained one.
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
     * The standard appearance is applied by super first; the style is then reread for the typeface
     * and HTML attributes.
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
     * The click path calls toggle before notifying listeners. Raising the flag around it blocks
     * the state change while listeners still run, and resetting it afterwards lets programmatic
     * toggle calls through. With setCheckableOnClick(false), clicking an unchecked button keeps it
     * unchecked.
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
