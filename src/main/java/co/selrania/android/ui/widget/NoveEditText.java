/*
 * Extends the AppCompat edit text with a styled typeface and HTML text, attribute-driven
 * validation, and a clear button shown in the end compound drawable slot. Construction reads the
 * NoveTextView attributes through applyTextAppearance, then the NoveEditText attribute for the
 * clear drawable. The end slot is shared: mEmptyTextDrawable keeps whatever end drawable the
 * caller set, and updateClearTextButton swaps between it and the clear drawable as onTextChanged
 * reports text. onTouchEvent records the last finger-up position so performClick can tell whether
 * the tap landed on the end drawable and clear the field instead of clicking.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.library.ui.R;

import java.util.regex.Pattern;

/**
 * An EditText with typeface and html attributes, input validation and an optional
 * clear-text button shown at the end while the field holds text.
 */
public class NoveEditText extends AppCompatEditText {
    // Clear text drawable
    private Drawable mClearButtonDrawable;
    /**
     * End drawable shown while the clear button is hidden; the setCompoundDrawables overrides keep
     * it current.
     */
    private Drawable mEmptyTextDrawable;

    /**
     * String resource for the required-field error; -1 means an empty field is allowed.
     */
    @Nullable
    private Integer mNullableErrorResourceId;

    private boolean mIsEmailField = false;

    @Nullable
    private Integer mEmailErrorResourceId;

    /**
     * Position of the last ACTION_UP, used by performClick to hit-test the end drawable; null
     * until the first tap.
     */
    private PointF mTapLocation;

    private @Nullable String mValidationRegex = null;
    @Nullable
    private Integer mValidationRegexErrorResourceId;

    public NoveEditText(Context context) {
        super(context);
        construct(context, null, 0);
    }

    public NoveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context, attrs, 0);
    }

    public NoveEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context, attrs, defStyleAttr);
    }

    private void construct(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NoveTextView, 0, defStyleAttr);
        applyTextAppearance(a);
        // The first array was already recycled inside applyTextAppearance, so a second one is
        // obtained for the clear-button attribute.
        a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NoveEditText, 0, defStyleAttr);
        try {
            int clearButtonDrawableResourceId;
            // A missing attribute yields 0 and leaves the field without a clear button. When the
            // attribute is present, the clear drawable goes into the end slot straight away,
            // whatever the current text.
            if ((clearButtonDrawableResourceId = a.getResourceId(R.styleable.NoveEditText_clearTextButton, 0)) > 0) {
                mClearButtonDrawable = ContextCompat.getDrawable(context, clearButtonDrawableResourceId);
                updateClearTextButton(true);
            } else {
                mEmptyTextDrawable = null;
            }
        } finally {
            a.recycle();
        }
    }

    private void applyTextAppearance(TypedArray a) {
        try {
            String typeface = a.getString(R.styleable.NoveTextView_typeface);
            if (typeface != null) {
                setTypeface(TypefaceUtils.load(getContext(), typeface));
            }
            String htmlText = a.getString(R.styleable.NoveTextView_html);
            if (htmlText != null) {
                setHtml(htmlText);
            }
            // Missing attributes default to -1, false or null, so a text appearance without them
            // also resets the validation settings.
            mNullableErrorResourceId = a.getResourceId(R.styleable.NoveTextView_nullable_error_resource_id, -1);
            mIsEmailField = a.getBoolean(R.styleable.NoveTextView_isEmail, false);
            mEmailErrorResourceId = a.getResourceId(R.styleable.NoveTextView_email_error_resource_id, -1);
            mValidationRegex = a.getString(R.styleable.NoveTextView_regex);
            mValidationRegexErrorResourceId = a.getResourceId(R.styleable.NoveTextView_regex_error_resource_id, -1);
        } finally {
            a.recycle();
        }
    }

    private void updateClearTextButton(boolean show) {
        Drawable drawable = show && mClearButtonDrawable != null ? mClearButtonDrawable : mEmptyTextDrawable;
        Drawable[] currentDrawables = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getCompoundDrawablesRelative() : getCompoundDrawables();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A start drawable set as absolute left has no relative slot yet; it is kept.
            if (currentDrawables[0] == null && getLayoutDirection() != LAYOUT_DIRECTION_RTL) {
                currentDrawables[0] = getCompoundDrawables()[0];
            }
            // This call reaches setCompoundDrawablesRelative below, which leaves
            // mEmptyTextDrawable untouched while the end drawable is the clear button.
            setCompoundDrawablesRelativeWithIntrinsicBounds(currentDrawables[0], currentDrawables[1], drawable, currentDrawables[3]);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(currentDrawables[0], currentDrawables[1], drawable, currentDrawables[3]);
        }
    }

    /**
     * Records any right drawable other than the clear button as the one to restore when the field
     * is empty. Before API 17, writes from updateClearTextButton also come back through here.
     */
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        if (right != mClearButtonDrawable) {
            mEmptyTextDrawable = right;
        }
    }

    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        if (end != mClearButtonDrawable) {
            mEmptyTextDrawable = end;
        }
    }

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
     * Checks the trimmed text against the required, email and regex rules in that order and stops
     * at the first failure. The required check always shows its error and takes focus. The email
     * and regex checks show an error only when a resource id above zero was given, and return
     * false either way. The regex must match the whole value: with [0-9]{4}, " 1234 " trims to
     * 1234 and passes, while 12345 fails.
     */
    public boolean validate() {
        String value = getText().toString().trim();
        // Clearing first means a passing result leaves no stale error on the field.
        clearError();
        if (mNullableErrorResourceId != -1 && "".equals(value)) {
            setError(getContext().getString(mNullableErrorResourceId));
            requestFocus();
            return false;
        }

        // Check email if applicable
        if (mIsEmailField && ("".equals(value) || !Patterns.EMAIL_ADDRESS.matcher(value).matches())) {
            if(mEmailErrorResourceId > 0) {
                setError(getContext().getString(mEmailErrorResourceId));
                requestFocus();
            }
            return false;
        }

        // Validate if a validation regex was set
        if (mValidationRegex != null && !"".equals(mValidationRegex) && !Pattern.compile(mValidationRegex).matcher(value).matches()) {
            if(mValidationRegexErrorResourceId > 0) {
                setError(getContext().getString(mValidationRegexErrorResourceId));
                requestFocus();
            }
            return false;
        }

        return true;
    }

    public void clearError() {
        setError(null);
    }

    /**
     * Only stores the drawable; the end slot changes on the next text change.
     */
    public void setClearButtonDrawable(@Nullable Drawable clearButtonDrawable) {
        this.mClearButtonDrawable = clearButtonDrawable;
    }

    /**
     * The position is stored before super handles the event, because the click produced by this
     * finger-up reaches performClick after that.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event != null && event.getAction() == MotionEvent.ACTION_UP) {
            mTapLocation = new PointF(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    /**
     * The null check skips the update for fields without a clear button, including text set during
     * construction before the drawable is loaded.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if(mClearButtonDrawable != null) {
            updateClearTextButton(text != null && text.length() > 0);
        }
    }

    /**
     * In left-to-right layouts, the hit zone is the drawable's intrinsic width just inside the
     * right padding: with width 400, right padding 16 and a 48-pixel drawable, taps with x above
     * 336 clear the text. In right-to-left layouts the zone is measured from the left padding
     * instead. Clearing returns true without calling super, so click listeners do not fire, and
     * the resulting text change hides the clear button again.
     */
    @Override
    public boolean performClick() {
        if(mClearButtonDrawable != null) {
            Drawable[] allDrawables = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getCompoundDrawablesRelative() : getCompoundDrawables();
            Drawable rightDrawable = allDrawables[2];
            boolean isRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // Clear the text when the last tap landed on the end drawable
            if (mTapLocation != null && rightDrawable != null && (isRtl ? mTapLocation.x < getPaddingLeft() + rightDrawable.getIntrinsicWidth() : getWidth() - getPaddingRight() - rightDrawable.getIntrinsicWidth() < mTapLocation.x)) {
                setText(null);
                return true;
            }
        }
        return super.performClick();
    }
}
