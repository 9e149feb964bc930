/*
 * A button that reads two extra styled attributes, a typeface name and HTML text. It reads them
 * when it is built and again whenever a text appearance is applied. Each path gets a TypedArray
 * and hands it to applyTextAppearance, which reads the attributes and always recycles the array.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatButton;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.library.ui.R;

/**
 * A Button that supports some added features
 * - Typeface attribute
 * - Html in text attribute
 */
public class NoveButton extends AppCompatButton {

    public NoveButton(Context context) {
        super(context);
        construct(context, null, 0);
    }

    public NoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context, attrs, 0);
    }

    public NoveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context, attrs, defStyleAttr);
    }

    private void construct(Context context, AttributeSet attrs, int defStyleAttr) {
        // Read through the theme, so values from defStyleAttr and theme styles count as well as
        // the XML attributes.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NoveTextView, defStyleAttr, 0);
        applyTextAppearance(a);
    }

    private void applyTextAppearance(TypedArray a) {
        try {
            // The typeface is skipped in the layout editor preview, but the HTML text is still
            // applied there.
            if (!isInEditMode()) {
                String typeface = a.getString(R.styleable.NoveTextView_typeface);
                if (typeface != null) {
                    setTypeface(TypefaceUtils.load(getContext(), typeface));
                }
            }
            String htmlText = a.getString(R.styleable.NoveTextView_html);
            if (htmlText != null) {
                // HTML text replaces any plain text already set from the text attribute.
                setHtml(htmlText);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // Runs after the parent has applied the style, so a typeface or HTML text in that style
        // overrides what the parent set.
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
}
