/*
 * Tests the practical module's overview screen on its own. The server starts once for the whole
 * class, and each test syncs the practical provider before anything else. show() opens a link
 * through the module's IModule feature and attaches the returned fragment to a bare AppCompat
 * activity. rows() lays the list out at a fixed size and reads the title of each row that was
 * created.
 */
package com.briterio.practical;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreFragment;
import com.briterio.performers.TestCoreApp;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.start.AppRun;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.AnalyticsEnvironment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.festival.FestivalServer;

/** Practical info from the stand-in server's pages: the overview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCoreApp.class)
public class PracticalTest {

    private static FestivalServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void sync() {
        app = RuntimeEnvironment.getApplication();
        Analytics.setAnalyticsEnvironment(new AnalyticsEnvironment(app, false));
        // The sync runs before every test, so show() finds the pages already in the provider.
        DataProviders.from(app).get(PracticalDataProvider.class).sync();
    }

    private Uri link(String path) {
        return CoreApp.from(app).getUriBuilder().setPath(path).build();
    }

    /** Opens the link through the practical module and shows the screen it returns. */
    private View show(String path) {
        // The module is looked up by its package name and asked for the fragment that matches the
        // link.
        CoreFragment fragment = CoreApp.from(app).getModuleFeature("com.briterio.practical", IModule.class)
                .open(app, link(path), null);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, and idling the main looper runs pending
        // main-thread work, so requireView() has a view to return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment.requireView();
    }

    private static List<String> rows(RecyclerView list) {
        // A RecyclerView creates rows only after it is measured and laid out. Only rows attached
        // as children are read, so any row below 1920 px would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's title is the text of the Button with id text.
            titles.add(((Button) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return titles;
    }

    @Test
    public void overviewListsTheDefaultPagesChildrenByPriority() {
        View screen = show("practical");

        // The order checked is the pages' priority order, not the alphabetical order.
        assertEquals(Arrays.asList("Parking", "By bike", "Credits"), rows(screen.findViewById(R.id.listview)));
    }
}
