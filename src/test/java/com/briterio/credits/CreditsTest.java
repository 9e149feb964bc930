/*
 * Opens the credits page through a practical link, then clicks each partner logo in turn and
 * collects the data URI of the WebviewActivity each click starts. The AppRun.server rule runs the
 * test server around the test. The page can only be reached once practical entry 5 has been synced
 * into its provider.
 */
package com.briterio.credits;

import static org.junit.Assert.assertEquals;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.credits.view.CreditsActivity;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.start.AppRun;
import com.briterio.webview.view.WebviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
    @Rule
    public final TestRule server = AppRun.server();

    @Test
    public void theCreditsPageOpensCreditsWhoseLogosOpenTheirSitesInTheInAppWebView() {
        MainActivity main = AppRun.main();
        CoreApp app = CoreApp.from(main);
        // The link is opened only after entry 5 is in PracticalDataProvider, because until then
        // there is nothing for it to resolve to.
        AppRun.until(() -> DataProviders.from(main).get(PracticalDataProvider.class).find("5") != null);
        app.open(main, app.getUriBuilder().setPath("practical/5").build());
        CreditsActivity credits = AppRun.show(CreditsActivity.class);

        List<String> sites = new ArrayList<>();
        // The logos are clicked in a fixed order so the collected sites line up with the expected
        // list. Each click's started intent is read at once, before the next logo is clicked.
        for (int logo : new int[]{R.id.img_partner, R.id.img_briterio, R.id.img_nov5}) {
            credits.findViewById(logo).performClick();
            sites.add(AppRun.started(WebviewActivity.class).getDataString());
        }
        assertEquals(List.of("http://127.0.0.1:47231/", "https://briterio.com", "https://www.selrania.co"), sites);
    }
}
