/*
 * Builds one SpannableString over "Line-up today" with every kind of span the builder offers, then
 * reads each span back by its range. Each fluent call adds one span, and build returns the result.
 * TypefaceSpan and PaddingSpan resolve to this package's classes, not the platform ones, because
 * neither is imported.
 */
package co.selrania.android.ui.text;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SpannableStringBuilderTest {
    private final Context context = org.robolectric.RuntimeEnvironment.getApplication();

    @Test
    public void buildsEverySpanKind() {
        final List<View> clicks = new ArrayList<>();
        // Ranges are start and end offsets. The test expects textStyle's end of -1 to cover the
        // rest of the text, offsets 8 to 13. The overloads that take "today" place their span
        // where that word starts, at offset 8.
        SpannableString text = new SpannableStringBuilder(context, "Line-up today")
                .color(Color.RED, 0, 7)
                .textSize(TypedValue.COMPLEX_UNIT_PX, 20, 0, 7)
                .textStyle(Typeface.BOLD, 8, -1)
                .underline("today")
                .setTypeface("fonts/DejaVuSansMono-Oblique.ttf", 0, 4)
                .url("https://example.org/lineup", 0, 7)
                .clickable(clicks::add, "today")
                .appendPaddingPx(12)
                .build();

        // appendPaddingPx adds one space to the text, making it 14 characters long, and puts the
        // padding span over that space.
        assertEquals("Line-up today ", text.toString());
        assertEquals(Color.RED, text.getSpans(0, 7, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(20, text.getSpans(0, 7, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(Typeface.BOLD, text.getSpans(8, 13, StyleSpan.class)[0].getStyle());
        assertEquals(8, text.getSpanStart(text.getSpans(0, text.length(), UnderlineSpan.class)[0]));
        assertEquals(1, text.getSpans(0, 4, TypefaceSpan.class).length);
        assertEquals("https://example.org/lineup", text.getSpans(0, 7, URLSpan.class)[0].getURL());

        ClickableSpan[] clickable = text.getSpans(8, 13, ClickableSpan.class);
        // onClick(null) passes the null view straight to clicks::add, so a single call leaves
        // exactly one element in the list.
        clickable[0].onClick(null);
        assertEquals(1, clicks.size());

        PaddingSpan padding = text.getSpans(13, 14, PaddingSpan.class)[0];
        assertEquals(12, padding.getSize(new Paint(), text, 13, 14, null));
    }
}
