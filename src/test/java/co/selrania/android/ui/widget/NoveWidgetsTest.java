/*
 * Robolectric tests that build each widget from an attribute set assembled in code and check how
 * the widget applies those attributes: typeface, HTML and underline text, kept shadow,
 * aspect-ratio measuring, a long-press toast, an edge-effect colour carried by a wrapped context,
 * and edit-text validation. Every test builds its widgets over the shared Activity context.
 */
package co.selrania.android.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.library.ui.R;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class NoveWidgetsTest {
    private static final String FONT = "fonts/DejaVuSansMono-Oblique.ttf";

    /**
     * JUnit makes a new test instance per method, so each test gets its own fully set-up Activity
     * to inflate against.
     */
    private final Context context = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Arguments alternate an attribute id (Integer) and its string value; an odd count reads past
     * the array end and a wrong type fails the cast.
     */
    private static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void textViewAppliesTypefaceHtmlAndUnderline() {
        NoveTextView html = new NoveTextView(context, attrs(R.attr.typeface, FONT, R.attr.html, "<b>Line-up</b>"));
        assertNotNull(html.getTypeface());
        // The test expects the loader to return the very instance the view holds, so a fresh
        // Typeface on each load would fail this check.
        assertSame(TypefaceUtils.load(context, FONT), html.getTypeface());
        Spanned text = (Spanned) html.getText();
        assertEquals("Line-up", text.toString());
        // The markup is gone from the text, and the bold tag survives only as a bold style span.
        assertEquals(Typeface.BOLD, text.getSpans(0, text.length(), StyleSpan.class)[0].getStyle());

        NoveTextView underlined = new NoveTextView(context, attrs(android.R.attr.text, "Map", R.attr.underline, "true"));
        Spanned underlinedText = (Spanned) underlined.getText();
        assertEquals(1, underlinedText.getSpans(0, underlinedText.length(), UnderlineSpan.class).length);
    }

    @Test
    public void textViewWithoutAStrokeKeepsTheShadowFromItsXml() {
        // No stroke attributes are given, so the radius of 3 and opaque black set in the
        // attributes must come through unchanged.
        NoveTextView view = new NoveTextView(context, attrs(android.R.attr.shadowRadius, "3", android.R.attr.shadowColor, "#ff000000"));
        assertEquals(3f, view.getShadowRadius(), 0f);
        assertEquals(0xff000000, view.getShadowColor());
    }

    @Test
    public void imageViewKeepsItsAspectRatio() {
        // With ratio 0.5, an exact width of 200 and an unspecified height give a height of 200 ×
        // 0.5 = 100.
        NoveImageView view = new NoveImageView(context, attrs(R.attr.aspectRatio, "0.5"));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(100, view.getMeasuredHeight());

        // The same view keeps its ratio; with height dominant, an exact height of 60 gives a width
        // of 60 / 0.5 = 120, inside the 500 limit.
        view.setDominantMeasurement(FeatureAspectRatio.DOMINANT_MEASUREMENT_HEIGHT);
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        assertEquals(120, view.getMeasuredWidth());
    }

    @Test
    public void imageButtonShowsItsDescriptionOnLongPress() {
        NoveImageButton button = new NoveImageButton(context, attrs(android.R.attr.contentDescription, "Add to favourites"));
        // A true result means the long press was handled, and the latest toast must carry the
        // content description.
        assertTrue(button.performLongClick());
        assertEquals("Add to favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollViewPassesItsEdgeColour() {
        NoveScrollView view = new NoveScrollView(context, attrs(R.attr.edgeeffect_color, "#ff00aa00"));
        // The view's context is a wrapper carrying the colour, while the context passed in stays
        // reachable.
        assertEquals(0xff00aa00, ((ContextWrapperEdgeEffect) view.getContext()).getEdgeEffectColor());
        assertSame(context, view.getOriginalContext());
    }

    @Test
    public void editTextValidatesEmptyEmailAndRegex() {
        // Android system strings serve as error messages. The asserts need emptiness checked
        // first, then the email format, then the regex.
        NoveEditText field = new NoveEditText(context, attrs(
                R.attr.nullable_error_resource_id, "@android:string/ok",
                R.attr.isEmail, "true",
                R.attr.email_error_resource_id, "@android:string/cancel",
                R.attr.regex, ".*@example\\.org",
                R.attr.regex_error_resource_id, "@android:string/no"));

        // Whitespace alone counts as empty and yields the first message.
        field.setText("  ");
        assertFalse(field.validate());
        assertEquals(context.getString(android.R.string.ok), field.getError().toString());

        field.setText("not-an-address");
        assertFalse(field.validate());
        assertEquals(context.getString(android.R.string.cancel), field.getError().toString());

        // A valid address that misses the pattern fails only the regex check.
        field.setText("fan@example.com");
        assertFalse(field.validate());
        assertEquals(context.getString(android.R.string.no), field.getError().toString());

        field.setText("fan@example.org");
        assertTrue(field.validate());
        // A passing validation clears the error left by the previous failure.
        assertNull(field.getError());
    }
}
