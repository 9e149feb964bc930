/*
 * Checks through Robolectric that Application calls its lifecycle hooks in the expected order,
 * using a subclass that records each call as a string. UI setup happens once, and the foreground
 * and background hooks follow the start and stop of all activities taken together. A changed
 * stored version code triggers a single upgrade call.
 */
package co.selrania.android.application.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationTest.RecordingApp.class)
public class ApplicationTest {

    public static class RecordingApp extends Application {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreateWithUi() {
            calls.add("ui");
        }

        @Override
        protected void onAppEnterForeground() {
            calls.add("foreground");
        }

        @Override
        protected void onAppLeaveForeground() {
            calls.add("background");
        }

        @Override
        protected void onUpgrade(int oldVersion, int currentVersion) {
            calls.add("upgrade " + oldVersion + "->" + currentVersion);
        }
    }

    private RecordingApp app() {
        return (RecordingApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void activitiesDriveTheHooks() {
        app().calls.clear();
        // Two activities open at once still give one ui call and one foreground call. Background
        // comes only after both have stopped, and the third activity brings foreground back
        // without a second ui call.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();

        assertEquals(List.of("ui", "foreground", "background", "foreground"), app().calls);
    }

    @Test
    public void rotationStaysInTheForeground() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        app().calls.clear();
        // Recreating the activity, as on rotation, must not count as leaving and re-entering the
        // foreground.
        activity.recreate();

        assertEquals(List.of(), app().calls);
    }

    @Test
    public void changedVersionCodeCallsOnUpgrade() {
        // first run: nothing stored yet
        assertEquals(List.of("upgrade 0->10"), app().calls);

        // Storing 9 as the last seen code makes the next onCreate report an upgrade from 9. The
        // second onCreate adds nothing, which shows the stored code was updated to the current
        // one.
        app().getSharedPreferences("co.selrania.android.application", 0).edit()
                .putInt("Application.VersionCode", 9).commit();
        app().calls.clear();
        app().onCreate();
        app().onCreate();

        assertEquals(List.of("upgrade 9->10"), app().calls);
    }
}
