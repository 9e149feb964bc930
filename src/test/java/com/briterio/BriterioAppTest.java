/*
 * Tests what the app sets up as it starts and how its activity lifecycle reaches the data
 * connectors. The first test reads the Crashlytics keys through
 * FirebaseCrashlyticsServiceTest.customKeys, along with the version saved in the "app"
 * preferences. The second test adds a recording connector and a receiver for the three CoreApp
 * broadcasts. It then runs MainActivity into the foreground and back out while a local festival
 * server answers, and checks the order of every recorded call.
 */
package com.briterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.BriterioAnalyticsEnvironment;
import com.briterio.base.tabs.MainActivity;
import com.briterio.dataconnector.DataConnector;
import com.briterio.dataconnector.DataConnectorManager;
import com.briterio.start.AppRun;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import co.selrania.android.serviceprovider.firebase.crashlytics.FirebaseCrashlyticsServiceTest;
import standin.festival.FestivalServer;

/** The app's own use of the library core: crash logging keys, data connectors, lifecycle hooks. */
@RunWith(RobolectricTestRunner.class)
public class BriterioAppTest {

    @Test
    public void crashLoggingHasTheAppsCustomKeysAndTheFirstRunUpgradeStoredTheVersion() throws Exception {
        Map<String, String> keys = FirebaseCrashlyticsServiceTest.customKeys(FirebaseCrashlytics.getInstance());
        // Map.of equality means the app must set exactly these five keys and no others.
        assertEquals(Map.of("app_version", "4.0.1", "build_configuration", "prodRelease", "event_route_identifier", "festival",
                "edition_route_identifier", "2026", "git_sha1", "0000000"), keys);

        // no version code stored yet: onUpgrade(0, 10)
        assertEquals("4.0.1", RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).getString("appVersionName", null));
    }

    @Test
    public void activitiesDriveTheAppsHooksWhichReachItsDataConnectors() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The list is synchronized because the connector and the receiver add to it from callbacks
        // while the test thread checks it.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        DataConnector connector = new DataConnector() {
            @Override public void onAppEnterForeground() { calls.add("connector foreground"); }
            @Override public void onAppLeaveForeground() { calls.add("connector background"); }
            @Override public void requireSync() { calls.add("connector sync"); }
        };
        DataConnectorManager.instance.getDataConnectors().add(connector);
        IntentFilter hooks = new IntentFilter(CoreApp.ACTION_UILAUNCH);
        hooks.addAction(CoreApp.ACTION_UI_ENTER_FOREGROUND);
        hooks.addAction(CoreApp.ACTION_UI_ENTER_BACKGROUND);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Action names are shortened by stripping the shared prefix, which leaves "ui",
                // "ui.foreground" and "ui.background".
                calls.add(intent.getAction().replace("com.briterio.core.launch.", ""));
            }
        }, hooks);

        FestivalServer server = AppRun.startServer();
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            AppRun.until(() -> calls.contains("connector sync"));
            main.pause().stop();
            // Idling the main looper delivers the broadcasts queued by pause and stop before the
            // list is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Sync may be requested more than once. The first remove requires at least one
            // request, and removeIf drops any others, so the exact order of the remaining calls
            // can be asserted.
            assertTrue(calls.remove("connector sync"));
            calls.removeIf("connector sync"::equals);
            assertEquals(List.of("connector foreground", "ui", "ui.foreground", "connector background", "ui.background"), calls);
        } finally {
            // The server is stopped even when an assert fails.
            server.stop();
        }

        // the app's analytics register the connectors as "briterio_1": they get its dimensions
        new BriterioAnalyticsEnvironment(app, false);
        assertEquals("briterio", connector.getUserProperties().get("festival_code"));
    }
}
