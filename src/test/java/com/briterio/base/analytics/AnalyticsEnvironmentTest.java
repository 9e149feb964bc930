/*
 * Checks that setting the festival and language codes on AnalyticsEnvironment hands them on as
 * variables to a tracker held in its mTrackers map. The tracker is a CoreTracker whose only effect
 * is recording setVariable calls. The map it writes to therefore shows exactly what the
 * environment pushed.
 */
package com.briterio.base.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.selrania.android.analytics.CoreTracker;
import co.selrania.android.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsEnvironmentTest {

    @Test
    public void dimensionsReachEveryRegisteredTracker() {
        Map<String, Object> variables = new HashMap<>();
        // Every method but setVariable does nothing, so the variables map is the test's only point
        // of observation.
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
            // Added in the anonymous subclass's instance initializer, which runs after the
            // AnalyticsEnvironment constructor.
            mTrackers.put("briterio_1", connectors);
        }};

        environment.setFestivalCode("briterio");
        environment.setLanguageCode("nl");

        // The codes arrive under the keys festival_code and language_code.
        assertEquals("briterio", variables.get("festival_code"));
        assertEquals("nl", variables.get("language_code"));
    }
}
