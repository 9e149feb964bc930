/*
 * Starts the full app with AppRun against a test server and waits until practical page "4" has
 * synced. It then opens that page's link and checks the resulting screen: the linked page's title,
 * a hidden child list, and the page body loaded into a WebView.
 */
package com.briterio.practical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.start.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Practical pages opened from the app's start: a page's body, a page's link. */
@RunWith(RobolectricTestRunner.class)
public class PracticalPagesTest {
    /**
     * This rule runs the server around each test method.
     */
    @Rule
    public final TestRule server = AppRun.server();

    @Test
    public void aLinkedPageRunsItsLinkToAPageWithoutChildrenWhichShowsItsBody() {
        MainActivity main = AppRun.main();
        CoreApp app = CoreApp.from(main);
        // Waits until the provider can find page "4" before the test opens its link.
        AppRun.until(() -> DataProviders.from(main).get(PracticalDataProvider.class).find("4") != null);

        // "Lost & found" links to briterio://practical/3, "Opening hours", a page without children
        app.open(main, app.getUriBuilder().setPath("practical/4").build());
        View page = main.getSupportFragmentManager().findFragmentById(com.briterio.base.R.id.content).requireView();

        assertTrue(AppRun.texts(main).contains("Opening hours"));
        // A page without children hides its list view and shows its body instead.
        assertEquals(View.GONE, page.findViewById(R.id.listview).getVisibility());
        WebView body = page.findViewById(R.id.detailView);
        // The body is read from the last data the shadowed WebView loaded with a base URL.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Gates open at 12:00 every day."));
    }
}
