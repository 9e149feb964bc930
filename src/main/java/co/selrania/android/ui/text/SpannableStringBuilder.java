/*
 * Builds an Android SpannableString step by step through chained calls, each of which returns the
 * same builder. Styling calls attach one span over a character range of the current text, and they
 * funnel into setSpan, where an end of -1 stands for the text's current length. Append,
 * upper-casing and space-replacing calls instead swap the held string for a new SpannableString
 * built from the old one. The Context is used to resolve string, color, dimension and drawable
 * resources, asset typefaces and dp values. build hands out the held string itself, not a copy.
 */
package co.selrania.android.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.ui.text.linkify.URLSpan;

import java.util.Locale;

@SuppressWarnings("unused")
public class SpannableStringBuilder {
    /**
     * Source for every resource-id overload and for typeface loading; held for the builder's whole
     * lifetime.
     */
    @NonNull
    private Context mContext;

    /**
     * setSpan mutates this string in place, while appends, toUpperCase and dontSplitSpaceOnNewline
     * replace it with a new instance, so a string returned earlier by build never sees text
     * appended afterwards.
     */
    @NonNull
    private SpannableString mInput;

    public SpannableStringBuilder(@NonNull Context context, @NonNull CharSequence input) {
        mContext = context;

        mInput = new SpannableString(input);
    }

    /**
     * Starts from empty text, so any range other than 0 to 0 is out of bounds until something is
     * appended.
     */
    public SpannableStringBuilder(@NonNull Context context) {
        this(context, "");
    }

    /**
     * The resource string is read once here; later changes to the Context's configuration do not
     * refresh it.
     */
    public SpannableStringBuilder(@NonNull Context context, @StringRes int resId) {
        mContext = context;

        mInput = new SpannableString(context.getString(resId));
    }

    /**
     * Single place where spans are attached; an end of -1 becomes the current length, so every
     * caller that forwards -1 covers the text up to its end. Otherwise start and end must lie
     * within the text with start not after end, or SpannableString throws
     * IndexOutOfBoundsException.
     */
    @NonNull
    public SpannableStringBuilder setSpan(@NonNull Object what, int start, int end, int flags) {
        if (end == -1) {
            end = mInput.length();
        }
        mInput.setSpan(what, start, end, flags);
        return this;
    }

    /**
     * Applies a StyleSpan such as Typeface.BOLD or Typeface.ITALIC; identical in effect to
     * textStyle.
     */
    @NonNull
    public SpannableStringBuilder typefaceStyle(int style, int start, int end) {
        if (end == -1) {
            end = mInput.length();
        }
        return this.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @NonNull
    public SpannableStringBuilder color(int color, int start, int end) {
        if (end == -1) {
            end = mInput.length();
        }
        return this.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Colors the text as it is now; text appended later is not covered.
     */
    @NonNull
    public SpannableStringBuilder color(int color) {
        return this.color(color, 0, -1);
    }

    /**
     * The color id is resolved once, at call time, through Resources.getColor without a theme.
     */
    @NonNull
    public SpannableStringBuilder colorFromResource(@ColorRes int resId, int start, int end) {
        if (end == -1) {
            end = mInput.length();
        }
        //noinspection deprecation
        return this.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(resId)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Resources.getDimension already returns pixels, so passing COMPLEX_UNIT_PX leaves the value
     * unchanged in the conversion that follows.
     */
    @NonNull
    public SpannableStringBuilder textSize(@DimenRes int resId, int start, int end) {
        return this.textSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(resId), start, end);
    }

    /**
     * unit is a TypedValue COMPLEX_UNIT_* constant; the size is converted to pixels and truncated,
     * e.g. 14 sp at a scaled density of 2.0 gives 28 px, and a result of 10.5 px becomes 10.
     */
    @NonNull
    public SpannableStringBuilder textSize(int unit, float fontSize, int start, int end) {
        if (end == -1) {
            end = mInput.length();
        }
        float convertedFontSize = TypedValue.applyDimension(unit, fontSize, mContext.getResources().getDisplayMetrics());
        return this.setSpan(new AbsoluteSizeSpan((int) convertedFontSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Underlines only the first occurrence, found with indexOf; e.g. "Read the terms" with "terms"
     * gives the range 9 to 14. If the part is absent the text is left unchanged.
     */
    @NonNull
    public SpannableStringBuilder underline(@NonNull String partToUnderline) {
        if (mInput.toString().contains(partToUnderline)) {
            int partStart = mInput.toString().indexOf(partToUnderline);
            return this.underline(partStart, partStart + partToUnderline.length());
        }

        return this;
    }

    @NonNull
    public SpannableStringBuilder underline(int start, int end) {
        if (end == -1) {
            end = mInput.length();
        }
        return this.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Underlines the entire current text through the -1 end marker.
     */
    @NonNull
    public SpannableStringBuilder underline() {
        return this.underline(0, -1);
    }

    @NonNull
    public SpannableStringBuilder textStyle(int style, int start, int end) {
        if (end == -1) {
            end = mInput.length();
        }
        return this.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @NonNull
    public SpannableStringBuilder strikethrough(int start, int end) {
        if (end == -1) {
            end = mInput.length();
        }

        return this.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @NonNull
    public SpannableStringBuilder strikethrough() {
        return this.strikethrough(0, -1);
    }

    /**
     * When TypefaceUtils.load yields null the call does nothing, so a font that cannot be loaded
     * leaves the text in its default face.
     */
    @NonNull
    public SpannableStringBuilder setTypeface(@NonNull String filenameOfTypefaceInAssets, int start, int end) {
        Typeface typeface = TypefaceUtils.load(mContext, filenameOfTypefaceInAssets);
        if (typeface == null) {
            return this;
        }
        return this.setTypeface(typeface, start, end);
    }

    @NonNull
    public SpannableStringBuilder setTypeface(@StringRes int filenameResourceIdOfTypefaceInAssets, int start, int end) {
        return this.setTypeface(mContext.getString(filenameResourceIdOfTypefaceInAssets), start, end);
    }

    /**
     * Covers the text as it is now, passing its length directly instead of -1.
     */
    @NonNull
    public SpannableStringBuilder setTypeface(@StringRes int filenameResourceIdOfTypefaceInAssets) {
        return this.setTypeface(mContext.getString(filenameResourceIdOfTypefaceInAssets), 0, mInput.length());
    }

    /**
     * Uses this package's TypefaceSpan, which sets the typeface on the paint both when measuring
     * and when drawing.
     */
    @NonNull
    public SpannableStringBuilder setTypeface(@NonNull Typeface typeface, int start, int end) {
        return this.setSpan(new TypefaceSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @NonNull
    public SpannableStringBuilder setTypeface(@NonNull Typeface typeface) {
        return this.setSpan(new TypefaceSpan(typeface), 0, mInput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Upper-cases with the default locale, unlike appendUppercase which uses Locale.ENGLISH. The
     * spans are read from the old string before the field is replaced, then placed at identical
     * offsets in the new one.
     */
    @NonNull
    public SpannableStringBuilder toUpperCase() {
        String inputUpperCase = mInput.toString().toUpperCase();
        CharacterStyle[] spans = mInput.getSpans(0, mInput.length(), CharacterStyle.class);
        SpannableString upperCaseStyledString = new SpannableString(inputUpperCase);
        // every existing character style is re-applied over its own range in the upper-cased text
        for (CharacterStyle span : spans) {
            // Each style keeps its original range and flags. The same span object is reused, not
            // copied.
            upperCaseStyledString.setSpan(span, mInput.getSpanStart(span), mInput.getSpanEnd(span), mInput.getSpanFlags(span));
        }
        mInput = upperCaseStyledString;
        return this;
    }

    /**
     * Replaces every ordinary space with the non-breaking space that Html.fromHtml decodes from
     * the entity, so line wrapping cannot break the text at those positions. The result of
     * TextUtils.replace is wrapped again because the field must hold a SpannableString.
     */
    @NonNull
    public SpannableStringBuilder dontSplitSpaceOnNewline() {
        CharSequence html = Html.fromHtml("&nbsp;");
        CharSequence replacedCharSequence = TextUtils.replace(mInput, new String[]{" "}, new CharSequence[]{html});
        mInput = new SpannableString(replacedCharSequence);
        return this;
    }

    /**
     * The image covers only the first occurrence of the part, found with indexOf, and is drawn in
     * place of those characters; if the part is absent nothing happens.
     */
    @NonNull
    public SpannableStringBuilder image(@DrawableRes int resId, @NonNull String partToReplaceWithImage) {
        if (mInput.toString().contains(partToReplaceWithImage)) {
            int partStart = mInput.toString().indexOf(partToReplaceWithImage);
            return this.image(resId, DynamicDrawableSpan.ALIGN_BASELINE, partStart, partStart + partToReplaceWithImage.length());
        }

        return this;
    }

    /**
     * Defaults to baseline alignment.
     */
    @NonNull
    public SpannableStringBuilder image(@DrawableRes int resId, int start, int end) {
        return this.image(resId, DynamicDrawableSpan.ALIGN_BASELINE, start, end);
    }

    /**
     * ImageSpan receives the Context and resource id and obtains the drawable itself.
     */
    @NonNull
    public SpannableStringBuilder image(@DrawableRes int resId, int verticalAlignment, int start, int end) {
        return this.setSpan(new ImageSpan(mContext, resId, verticalAlignment), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    @NonNull
    public SpannableStringBuilder image(@NonNull Drawable drawable, @NonNull String partToReplaceWithImage) {
        if (mInput.toString().contains(partToReplaceWithImage)) {
            int partStart = mInput.toString().indexOf(partToReplaceWithImage);
            return this.image(drawable, DynamicDrawableSpan.ALIGN_BASELINE, partStart, partStart + partToReplaceWithImage.length());
        }

        return this;
    }

    @NonNull
    public SpannableStringBuilder image(@NonNull Drawable drawable, int start, int end) {
        return this.image(drawable, DynamicDrawableSpan.ALIGN_BASELINE, start, end);
    }

    /**
     * ImageSpan measures and draws using the drawable's current bounds, which is why empty bounds
     * are filled in first.
     */
    @NonNull
    public SpannableStringBuilder image(@NonNull Drawable drawable, int verticalAlignment, int start, int end) {
        // fall back to the intrinsic size when the drawable has no bounds yet
        if (drawable.getBounds() == null || drawable.getBounds().isEmpty()) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // getIntrinsicWidth and getIntrinsicHeight return -1 when the drawable has no
            // intrinsic size; such values become 0, e.g. -1 by 24 yields bounds 0, 0, 0, 24.
            width = width > 0 ? width : 0;
            height = height > 0 ? height : 0;
            // This changes the caller's drawable, so every other user of the same instance sees
            // the new bounds.
            drawable.setBounds(0, 0, width, height);
        }

        return this.setSpan(new ImageSpan(drawable, verticalAlignment), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * First occurrence only, as with underline(String); absent text leaves the builder unchanged.
     */
    @NonNull
    public SpannableStringBuilder clickable(@Nullable final View.OnClickListener listener, @NonNull String partToMakeClickable) {
        if (mInput.toString().contains(partToMakeClickable)) {
            int partStart = mInput.toString().indexOf(partToMakeClickable);
            return this.clickable(listener, partStart, partStart + partToMakeClickable.length());
        }

        return this;
    }

    /**
     * A null listener is accepted; the range is still marked as a ClickableSpan, but a tap on it
     * does nothing.
     */
    @NonNull
    public SpannableStringBuilder clickable(@Nullable final View.OnClickListener listener, int start, int end) {
        ClickableSpan clickableSpan = new ClickableSpanWithListener(listener);
        return this.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The span comes from the linkify package's URLSpan and is held as a ClickableSpan, so that
     * class must extend ClickableSpan.
     */
    @NonNull
    public SpannableStringBuilder url(@NonNull String url, int start, int end) {
        ClickableSpan clickableSpan = new URLSpan(url);
        return this.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Upper-cases with Locale.ENGLISH so the result does not depend on the device locale; spans
     * already on the text are kept by TextUtils.concat, while the appended part carries none.
     */
    @NonNull
    public SpannableStringBuilder appendUppercase(@NonNull String stringToAppend) {
        stringToAppend = stringToAppend.toUpperCase(Locale.ENGLISH);
        mInput = new SpannableString(TextUtils.concat(mInput, stringToAppend));
        return this;
    }

    @NonNull
    public SpannableStringBuilder appendUppercase(@StringRes int stringResourceToAppend) {
        return this.appendUppercase(mContext.getString(stringResourceToAppend));
    }

    /**
     * TextUtils.concat carries the spans of both parts into its result, so styles on the appended
     * text survive; the result is wrapped as a new SpannableString.
     */
    @NonNull
    public SpannableStringBuilder append(@NonNull CharSequence charSequenceToAppend) {
        mInput = new SpannableString(TextUtils.concat(mInput, charSequenceToAppend));
        return this;
    }

    @NonNull
    public SpannableStringBuilder append(@StringRes int stringResourceToAppend) {
        return this.append(mContext.getString(stringResourceToAppend));
    }

    /**
     * The other builder's text is read through build at this moment; styling that builder
     * afterwards does not change this text.
     */
    @NonNull
    public SpannableStringBuilder append(@NonNull SpannableStringBuilder spannableStringBuilderToAppend) {
        mInput = new SpannableString(TextUtils.concat(mInput, spannableStringBuilderToAppend.build()));
        return this;
    }

    /**
     * Appends a single space whose one character is drawn as the image, so each call adds exactly
     * one character to the length.
     */
    @NonNull
    public SpannableStringBuilder appendImage(@DrawableRes int imageResourceToInsert) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mContext, " ");
        spannableStringBuilder = spannableStringBuilder.image(imageResourceToInsert, 0, 1);
        return this.append(spannableStringBuilder);
    }

    /**
     * Same one-character placeholder, so the bounds fallback in image applies to the given
     * drawable.
     */
    @NonNull
    public SpannableStringBuilder appendImage(@NonNull Drawable drawable) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mContext, " ");
        spannableStringBuilder = spannableStringBuilder.image(drawable, 0, 1);
        return this.append(spannableStringBuilder);
    }

    /**
     * Appends one space carrying a PaddingSpan built from the pixel count; the length grows by
     * one.
     */
    public SpannableStringBuilder appendPaddingPx(int paddingPx) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mContext, " ");
        spannableStringBuilder = spannableStringBuilder.setSpan(new PaddingSpan(paddingPx), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this.append(spannableStringBuilder);
    }

    /**
     * The dp value is converted to pixels by ScreenUtils.dp2px and truncated toward zero by the
     * cast.
     */
    public SpannableStringBuilder appendPaddingDp(int paddingDp) {
        int paddingPx = (int) ScreenUtils.dp2px(mContext, paddingDp);
        return this.appendPaddingPx(paddingPx);
    }

    @NonNull
    public SpannableStringBuilder appendWithTypeface(@StringRes int filenameResourceIdOfTypefaceInAssets, @StringRes int stringResourceToAppend) {
        return this.appendWithTypeface(filenameResourceIdOfTypefaceInAssets, mContext.getString(stringResourceToAppend));
    }

    /**
     * The typeface covers only the appended part; if the font cannot be loaded the text is still
     * appended, just without it.
     */
    public SpannableStringBuilder appendWithTypeface(@StringRes int filenameResourceIdOfTypefaceInAssets, @NonNull String stringToAppend) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mContext, stringToAppend);
        spannableStringBuilder = spannableStringBuilder.setTypeface(filenameResourceIdOfTypefaceInAssets);
        return this.append(spannableStringBuilder);
    }

    @NonNull
    public SpannableStringBuilder appendWithColor(@ColorInt int color, @StringRes int stringResourceToAppend) {
        return this.appendWithColor(color, mContext.getString(stringResourceToAppend));
    }

    /**
     * The color spans only the appended text, not anything that came before.
     */
    @NonNull
    public SpannableStringBuilder appendWithColor(@ColorInt int color, @NonNull String stringToAppend) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mContext, stringToAppend);
        spannableStringBuilder = spannableStringBuilder.color(color);
        return this.append(spannableStringBuilder);
    }

    /**
     * Returns the live held string; later setSpan calls on this builder still change it until an
     * appending or replacing call swaps the field.
     */
    @NonNull
    public SpannableString build() {
        return mInput;
    }

    /**
     * ClickableSpan that forwards clicks to an optional listener, so callers can pass a plain
     * View.OnClickListener.
     */
    static class ClickableSpanWithListener extends ClickableSpan {

        private View.OnClickListener mListener;

        public ClickableSpanWithListener(@Nullable View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClick(view);
            }
        }
    }
}
