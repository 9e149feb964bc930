package co.selrania.android.ui.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

import co.selrania.android.application.util.TypefaceUtils;

/**
 * Applies a specific Typeface object rather than a font family name, affecting both measurement
 * and drawing.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface mTypeface;

    public TypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    public TypefaceSpan(@NonNull Context context, @NonNull String fontFileName) {
        this(TypefaceUtils.load(context, fontFileName));
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        // Measure and draw have to set the same typeface and flags, or line layout would be
        // measured with a different font than the one drawn. Subpixel positioning is added to the
        // existing flags, not set in their place.
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Apply the font on the given string. All text will get the font.
     *
     * @param typeface the typeface
     * @param string   the string to apply the typeface on
     * @return the string with the typeface applied
     */
    public static SpannableString apply(@NonNull Typeface typeface, @NonNull String string) {
        TypefaceSpan typefaceSpan = new TypefaceSpan(typeface);
        SpannableString spannableString = new SpannableString(string);
        // EXCLUSIVE_INCLUSIVE lets the typeface extend over text inserted at the end of the span,
        // unlike the EXCLUSIVE_EXCLUSIVE spans set by the builder.
        spannableString.setSpan(typefaceSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Apply the typeface on the given string resource. All text will get the typeface.
     *
     * @param context           the context for the string loading
     * @param typeface          the font
     * @param stringResourceId  the resource id
     * @return the string with the typeface applied
     */
    public static SpannableString apply(@NonNull Context context, @NonNull Typeface typeface, int stringResourceId) {
        return apply(typeface, context.getString(stringResourceId));
    }

    /**
     * Apply the fontFileName on the given string. All text will get the fontFileName.
     *
     * @param context         the context for the typeface loading
     * @param fontFileName    the font fontFileName
     * @param string          the string to apply the typeface on
     * @return the string with the typeface applied
     */
    public static SpannableString apply(@NonNull Context context, String fontFileName, String string) {
        // The loaded typeface is passed on without a null check, unlike the builder's
        // setTypeface(String, ...), which skips the span when loading returns null.
        Typeface fontTypeface = TypefaceUtils.load(context, fontFileName);
        return apply(fontTypeface, string);
    }

    /**
     * Apply the fontFileName on the given string. All text will get the fontFileName.
     *
     * @param context           the context for the typeface loading
     * @param fontFileName      the font fontFileName
     * @param stringResourceId  the resource id
     * @return the string with the typeface applied
     */
    public static SpannableString apply(@NonNull Context context, String fontFileName, int stringResourceId) {
        Typeface fontTypeface = TypefaceUtils.load(context, fontFileName);
        return apply(fontTypeface, context.getString(stringResourceId));
    }
}
