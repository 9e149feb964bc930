/*
 * Checks that an app launch tracked through BriterioAnalytics reaches Firebase's measurement SDK
 * as an event. A listener on AppMeasurementSdk queues the name and app_version parameter of each
 * event whose name starts with briterio. The test then tracks a launch and pumps the main looper
 * while polling the queue, until an event arrives or the rounds run out.
 */
package com.briterio.base.analytics;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (instrumentedPackages differ): Firebase's measurement is started once per
// sandbox and stays bound to the application of the test that started it.
@Config(application = Application.class, instrumentedPackages = "com.briterio.base.analytics")
public class BriterioAnalyticsFirebaseTest {

    @Test
    public void appLaunchReachesFirebaseAnalytics() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Robolectric grants none of the manifest's permissions
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        BlockingQueue<String> events = new ArrayBlockingQueue<>(10);
        AppMeasurementSdk.getInstance(context).registerOnMeasurementEventListener(
                (origin, name, params, timestamp) -> {
                    // The prefix filter keeps other events, such as ones the SDK logs by itself,
                    // out of the queue.
                    if (name.startsWith("briterio")) events.add(name + " " + params.getString("app_version"));
                });

        new BriterioAnalytics(new AnalyticsEnvironment(context, false)).trackAppLaunch("4.0.1", 80);

        String event = null;
        // Up to 100 rounds of idling the main looper and waiting 200 ms, about 20 seconds in all;
        // the loop ends at the first queued event.
        for (int i = 0; i < 100 && event == null; i++) {
            ShadowLooper.idleMainLooper();
            event = events.poll(200, TimeUnit.MILLISECONDS);
        }
        // The expected text is the event name followed by the version passed to trackAppLaunch;
        // the 80 plays no part in it.
        assertEquals("briterio_app_launch 4.0.1", event);
    }
}
