/*
 * Static helpers that start the app the way a user does and wait on it. startServer binds
 * FestivalServer to a fixed port, retrying while the port is busy, and server() wraps it in a
 * JUnit rule that starts and stops it around each test. main builds MainActivity, marks its window
 * visible and waits for its menu. show waits for an activity of a given class to be started and
 * builds it from that intent. until is the shared wait: it idles the main looper in 50 ms steps
 * and reports whether the condition was met within 60 s.
 */
package com.briterio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.briterio.base.tabs.MainActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.festival.FestivalServer;

/** For tests: the app as a person starts it (the stand-in server must be up), and waiting on it. */
public final class AppRun {
    private AppRun() {}

    /**
     * The stand-in server on the app's port; waits while a test run of another checkout holds the port.
     * Then lets the sync that the app's start ran before the server was up end (10 s at most), so that
     * it can't publish its partial result after the test's own sync.
     */
    public static FestivalServer startServer() throws Exception {
        // Retries every 500 ms for up to 180 s while binding throws BindException; any other
        // failure propagates at once.
        for (long end = System.currentTimeMillis() + 180000; ; Thread.sleep(500)) {
            try {
                FestivalServer server = new FestivalServer(FestivalServer.defaultDataDir()).start(47231);
                // Polls every 50 ms for up to 10 s while threads with the default Thread-N name
                // exist, and returns the server after that even if some remain.
                for (long workers = System.currentTimeMillis() + 10000; System.currentTimeMillis() < workers
                        && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches("Thread-\\d+")); Thread.sleep(50)) {
                    // The looper is idled only when called on its own thread, so work those
                    // threads posted to it can run.
                    if (Looper.getMainLooper() != null && Looper.getMainLooper().isCurrentThread()) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    }
                }
                return server;
            } catch (java.net.BindException busy) {
                // Past the deadline, the last BindException is rethrown.
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    /** The stand-in server around each test: {@code @Rule public final TestRule server = AppRun.server();} */
    public static TestRule server() {
        return new ExternalResource() {
            // Set in before and used in after: one server for each test.
            private FestivalServer server;

            @Override
            protected void before() throws Exception {
                server = startServer();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** The launcher activity, once the start's sync has shown the edition's menu. */
    public static MainActivity main() {
        // The window is marked visible before the wait, and the wait's result is not checked, so
        // after 60 s the activity is returned either way.
        MainActivity activity = windowShown(Robolectric.buildActivity(MainActivity.class).setup().get());
        until(() -> texts(activity).contains("More"));
        return activity;
    }

    /** Lets time pass on the main looper while the app's worker threads run, until done (at most 60 s). */
    public static boolean until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60000; ; ) {
            // The looper is idled before the check, so each poll moves looper time by 50 ms,
            // followed by a 50 ms real-time sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so that callers need not declare it.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The last activity of that class started so far (null if none); earlier starts are dropped. */
    public static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        // Drains every started activity; each match replaces the previous one, so the latest wins
        // and all the others are consumed.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found = next;
        }
        return found;
    }

    /** Waits for an activity of that class to be started: its intent. */
    public static Intent awaitStart(Class<? extends Activity> type) {
        Intent[] intent = {null};
        // The found intent is stored inside the condition; if none appears within 60 s, the result
        // is null.
        until(() -> (intent[0] = started(type)) != null);
        return intent[0];
    }

    /** Waits for an activity of that class to be started and shows it. */
    public static <T extends Activity> T show(Class<T> type) {
        // The activity is built from the awaited intent and marked visible before it is returned.
        return windowShown(Robolectric.buildActivity(type, awaitStart(type)).setup().get());
    }

    /**
     * The window manager tells the activity its window is visible, as on a device (Robolectric's
     * stays GONE to views, so views that load on onWindowVisibilityChanged would never load).
     */
    public static <T extends Activity> T windowShown(T activity) {
        // The visibility reaches the view root as it would on a device; the idle then runs the
        // callbacks this posted.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static List<String> texts(Activity activity) {
        return Screen.texts(activity.getWindow().getDecorView());
    }
}
