/*
 * Runs the app once the way a device starts it and leaves a picture of the result. The festival
 * server comes up on a fixed port and MainActivity is launched. An optional link from the link
 * system property is then opened, and the first activity started, if any, is built from its
 * intent. The wait after launch comes from the settle property, 5000 ms by default, and the server
 * stops even when a step throws.
 */
package com.briterio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.briterio.base.CoreApp;
import com.briterio.base.tabs.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import standin.festival.FestivalServer;

/**
 * The start (README): the stand-in server, then the app under Robolectric as the manifest names it
 * (BriterioApp, then the launcher MainActivity), optionally a deep link (-Dlink=...) opened through
 * CoreApp.open; writes the screen it opened (the activity it started, else MainActivity) to target/start/screen.png
 * and screen.txt. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Up before the app is built, so the launch's sync finds the server on this fixed port.
        FestivalServer server = new FestivalServer(FestivalServer.defaultDataDir()).start(47231);
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(Long.getLong("settle", 5000));
            String link = System.getProperty("link", "");
            if (!link.isEmpty()) {
                shadowOf(activity).clearNextStartedActivities(); // the launch's own (the onboarding): the link's screen is shown
                // Unlike RunningApp.open, the link is passed whole, scheme included.
                CoreApp.from(activity).open(activity, Uri.parse(link));
                settle(3000);
            }
            // Only the first pending start is followed; with a link it is the link's, since the
            // launch's own starts were cleared.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                settle(3000);
            }
            Screen.write(activity, new File("target/start"), "screen");
        } finally {
            server.stop();
        }
    }

    /** Lets the app's worker threads (sync) and the main looper (its clock, so layout passes) run for the given time. */
    private static void settle(long millis) throws InterruptedException {
        // Counts wall-clock time, unlike RunningApp.settle, which counts steps: each round idles
        // the looper 100 ms and sleeps 100 ms, so 3000 gives about 30 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
