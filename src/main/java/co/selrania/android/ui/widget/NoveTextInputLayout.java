/*
 * A TextInputLayout that loads a typeface named by its typeface attribute when inflated with
 * attributes. The context-only constructor reads no attributes and keeps the default typeface.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.library.ui.R;

import com.google.android.material.textfield.TextInputLayout;

public class NoveTextInputLayout extends TextInputLayout {
    public NoveTextInputLayout(Context context) {
        super(context);
    }

    public NoveTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context, attrs, 0);
    }

    public NoveTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context, attrs, defStyleAttr);
    }

    private void construct(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NoveTextInputLayout, 0, defStyleAttr);
        try {
            // Loading is skipped in layout preview, but the finally block still recycles the
            // array.
            if (!isInEditMode()) {
                String typeface = a.getString(R.styleable.NoveTextInputLayout_typeface);
                if (typeface != null) {
                    setTypeface(TypefaceUtils.load(context, typeface));
                }
            }
        } finally {
            a.recycle();
        }
    }
}
