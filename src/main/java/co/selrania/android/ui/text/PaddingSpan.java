/*
 * A text span that reserves a fixed amount of horizontal space in a line and draws nothing in it.
 */
package co.selrania.android.ui.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Replaces the text it covers with an empty horizontal gap of a fixed width in pixels.
 */
public class PaddingSpan extends ReplacementSpan {
    /**
     * Width returned from getSize, however many characters the span covers.
     */
    private final int mPaddingPx;

    public PaddingSpan(int paddingPx) {
        mPaddingPx = paddingPx;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // fm is null when only the width is asked for, and then there are no metrics to fill.
        if (fm != null) {
            // Keeps the line height of the surrounding text
            paint.getFontMetricsInt(fm);
        }
        return mPaddingPx;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Draws nothing: the span only takes up room
    }
}
