/*
 * Checks that the static map module shows its map page in two ways: as a full screen opened by a
 * link, and as a widget placed in a container the test adds. Both checks go through showsTheMap,
 * which reads the HTML last recorded by Robolectric's WebView shadow. The test therefore waits for
 * that HTML to appear; no page is rendered.
 */
package com.briterio.basicmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.briterio.base.CoreApp;
import com.briterio.start.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Static map: the edition's map image in the static map screen, and as the embedded widget. */
@RunWith(RobolectricTestRunner.class)
public class StaticMapTest {

    /**
     * True only when the root holds a visible map WebView whose last loadDataWithBaseURL call
     * carried HTML with the map image file and the background colour. A null record means nothing
     * has loaded yet, so the check returns false instead of throwing.
     */
    private static boolean showsTheMap(View root) {
        WebView map = root.findViewById(R.id.webview_basicmap);
        return map != null && map.getVisibility() == View.VISIBLE && shadowOf(map).getLastLoadDataWithBaseURL() != null
                && shadowOf(map).getLastLoadDataWithBaseURL().data.contains("basic_map.png\"")
                && shadowOf(map).getLastLoadDataWithBaseURL().data.contains("background: #1d3b2a");
    }

    @Test
    public void theMapImageShowsOnItsScreenAndAsWidget() throws Exception {
        try (RunningApp app = RunningApp.start()) {
            // The URL-encoded nav_title parameter has to show up as the screen's visible title,
            // which is asserted two lines below.
            app.open("staticmap?nav_title=Site%20map");
            assertTrue(app.until(() -> showsTheMap(app.root())));
            assertTrue(app.texts().contains("Site map"));

            FrameLayout container = new FrameLayout(app.activity);
            container.setId(View.generateViewId());
            ((ViewGroup) app.activity.findViewById(android.R.id.content)).addView(container);
            // getWidget must build the widget inside the given container and return that same
            // container. The null last argument passes no extra arguments.
            assertEquals(container, CoreApp.from(app.activity).getWidget(app.activity, "com.briterio.basicmap", "content_view", container, null));
            assertTrue(app.until(() -> showsTheMap(container)));
            // Unlike the screen opened earlier, the embedded widget has its toolbar hidden.
            assertEquals(View.GONE, container.findViewById(R.id.toolbar).getVisibility());
        }
    }
}
