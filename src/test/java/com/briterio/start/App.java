/*
 * Starts the app for a test and offers helpers that drive it in real time. start launches the
 * FestivalServer through AppRun.startServer and lets the caller change its data before the app
 * sees it. It then builds MainActivity and waits for its bottom tabs; if anything throws, the
 * server is stopped before the exception is rethrown. The until and settle helpers advance the
 * main looper in step with wall-clock time, so worker threads and delayed looper work move forward
 * together. close stops the server, so an App can be used in try-with-resources.
 */
package com.briterio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.briterio.base.tabs.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import standin.festival.FestivalData;
import standin.festival.FestivalServer;

/** The app as StartApp starts it (stand-in server, then the launcher screen), for tests that drive it. */
public final class App implements AutoCloseable {
    public final FestivalServer server;
    public final MainActivity main;

    private App(FestivalServer server, MainActivity main) {
        this.server = server;
        this.main = main;
    }

    /** Starts the server and the main screen and waits until its tabs (and the sync behind them) show. */
    public static App start() throws Exception {
        return start(data -> { });
    }

    /** As start(), after changing the server's data (in memory) first. */
    public static App start(Consumer<FestivalData> change) throws Exception {
        FestivalServer server = AppRun.startServer();
        try {
            // The change runs before MainActivity is created, so the app's first sync already sees
            // the changed data.
            change.accept(server.data());
            App app = new App(server, Robolectric.buildActivity(MainActivity.class).setup().get());
            ViewGroup tabs = app.main.findViewById(com.briterio.base.R.id.bottom_tabs);
            // Waits for the bottom tabs to get children; the helper returns quietly after 60 s
            // even if they never appear.
            until(() -> tabs.getChildCount() > 0);
            return app;
        } catch (Exception | Error e) {
            server.stop();
            throw e;
        }
    }

    /** Runs the main looper and the app's workers until the activity shows the text (60 s at most). */
    public static List<String> until(Activity activity, String text) throws InterruptedException {
        return until(activity.getWindow().getDecorView(), text);
    }

    public static List<String> until(View view, String text) throws InterruptedException {
        until(() -> Screen.texts(view).contains(text));
        // Returns the texts read again after the wait, whether or not the text appeared before the
        // timeout.
        return Screen.texts(view);
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // Never fails on timeout: after 60 s it simply returns and leaves the check to the caller.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(100);
        }
    }

    /** Runs the main looper for the given time, its clock kept in step with the app's worker threads. */
    public static void settle(long millis) throws InterruptedException {
        long last = System.currentTimeMillis();
        for (long end = last + millis; ; Thread.sleep(20)) {
            long now = System.currentTimeMillis();
            // Moves looper time by the wall time since the last step, at least 1 ms; for example,
            // a 20 ms sleep plus 3 ms of work moves it 23 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            // The check comes after the idle, so even a millis of 0 runs the looper once.
            if (now >= end) return;
        }
    }

    /** The next started activity that matches, skipping the others started before it; null if none. */
    public static Intent started(Predicate<Intent> match) {
        // Intents that don't match are consumed during the search and are lost to later calls.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (match.test(intent)) return intent;
        }
        return null;
    }

    public static Intent started(Class<?> type) {
        // Intents without a component never match.
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    /** Creates and shows the activity the intent starts. */
    public static <T extends Activity> T show(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Gives the new activity 300 ms of looper and worker time to post the results of work it
        // began on creation.
        settle(300);
        return activity;
    }

    @Override
    public void close() {
        server.stop();
    }
}
