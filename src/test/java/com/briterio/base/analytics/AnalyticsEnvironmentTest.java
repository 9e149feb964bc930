package com.briterio.base.analytics;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import co.selrania.android.analytics.CoreTracker;
import co.selrania.android.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsEnvironmentTest {

    @Test
    public void appLaunchReachesFirebaseAnalytics() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Robolectric grants none of the manifest's permissions
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        BlockingQueue<String> events = new ArrayBlockingQueue<>(10);
        AppMeasurementSdk.getInstance(context).registerOnMeasurementEventListener(
                (origin, name, params, timestamp) -> {
                    if (name.startsWith("briterio")) events.add(name + " " + params.getString("app_version"));
                });

        new BriterioAnalytics(new AnalyticsEnvironment(context, false)).trackAppLaunch("4.0.1", 80);

        String event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            ShadowLooper.idleMainLooper();
            event = events.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("briterio_app_launch 4.0.1", event);
    }

    @Test
    public void dimensionsReachEveryRegisteredTracker() {
        Map<String, Object> variables = new HashMap<>();
        Tracker connectors = new CoreTracker() {
            public boolean isLoaded() { return true; }
            public void load() { }
            public Tracker setHashedUserId(String userId) { return this; }
            public void track(String action, Map<String, String> data) { }
            @Override
            public void setVariable(String key, Object value) { variables.put(key, value); }
        };
        // registered the way BriterioAnalyticsEnvironment registers the data connectors
        AnalyticsEnvironment environment = new AnalyticsEnvironment(RuntimeEnvironment.getApplication(), false) {{
            mTrackers.put("briterio_1", connectors);
        }};

        environment.setFestivalCode("briterio");
        environment.setLanguageCode("nl");

        assertEquals("briterio", variables.get("festival_code"));
        assertEquals("nl", variables.get("language_code"));
    }
}
