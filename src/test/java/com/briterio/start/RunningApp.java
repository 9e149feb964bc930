/*
 * Drives the whole app for end-to-end tests. start brings up the festival server and lets the
 * caller edit its data before any request is made. It then builds MainActivity and pumps the main
 * looper until "More" is on screen. The instance holds the server and the current activity: next
 * swaps in the activity the current one started, and the screen helpers always search whichever
 * activity is current. Each action ends in settle so the UI has reacted before the next check, and
 * close must be called to stop the server.
 */
package com.briterio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briterio.TestBriterioApp;
import com.briterio.base.CoreApp;
import com.briterio.base.tabs.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.festival.FestivalData;
import standin.festival.FestivalServer;

/**
 * The app as a person starts it: the stand-in server, then the launcher MainActivity; waits for the sync
 * and drives what the screen shows. Close it to stop the server.
 */
public final class RunningApp implements AutoCloseable {

    /** The app on a device with HMS Core and no Google services: MSCore picks the Huawei host (its maps). */
    public static class OnHuawei extends TestBriterioApp {
        /**
         * The package is installed before super.onCreate(), so everything the application's own
         * onCreate runs already finds it.
         */
        @Override
        public void onCreate() {
            PackageInfo hms = new PackageInfo();
            hms.packageName = "com.huawei.hwid";
            shadowOf(getPackageManager()).installPackage(hms);
            super.onCreate();
        }
    }

    public final FestivalServer server;
    /**
     * Replaced by next(), so the screen helpers read the latest activity rather than always
     * MainActivity.
     */
    public Activity activity;

    private RunningApp(FestivalServer server) {
        this.server = server;
    }

    public static RunningApp start() throws Exception {
        return start(0, data -> { });
    }

    /**
     * Starts server (its data changed first) and app, the device clock at the given time (0: as
     * Robolectric has it), and waits until the sync has shown the edition's menu.
     */
    public static RunningApp start(long clock, Consumer<FestivalData> change) throws Exception {
        // Set before the server and the activity start, so the app's first read already gets the
        // chosen time; 0 or less keeps Robolectric's clock.
        if (clock > 0) SystemClock.setCurrentTimeMillis(clock);
        FestivalServer server = AppRun.startServer();
        // Runs before the activity is built, so the first sync already receives the edited data.
        change.accept(server.data());
        RunningApp run = new RunningApp(server);
        run.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result of until is not checked: if "More" never shows, start still returns, after
        // about 60 s plus the settle.
        run.until(() -> run.texts().contains("More"));
        run.settle(3000);
        return run;
    }

    @Override
    public void close() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on with the worker threads, until the condition holds or
     * 60 s pass (counted in steps: the app's clock is Robolectric's).
     */
    public boolean until(BooleanSupplier condition) throws InterruptedException {
        // Each step idles the main looper 50 ms and sleeps 50 ms of real time so worker threads
        // can deliver; 1200 steps × 50 ms = 60 s on both clocks.
        for (int step = 0; step < 1200; step++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    public void settle(long millis) throws InterruptedException {
        // Runs millis / 50 steps, so 500 gives 10 steps and anything under 50 gives none.
        for (long step = 0; step < millis / 50; step++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens an app link (without the scheme, e.g. "lineup") through the app's own CoreApp.open. */
    public void open(String link) throws InterruptedException {
        CoreApp.from(activity).open(activity, Uri.parse("briterio://" + link));
        settle(500);
    }

    /** Moves on to the activity the current one started, if any; returns its start intent or null. */
    public Intent next() throws InterruptedException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Starts made with the application context are recorded on the application, not on the
        // activity, so both are checked.
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An implicit intent has no component: it is returned without building anything, and
        // activity stays as it was.
        if (next == null || next.getComponent() == null) return next;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Built with the intent so its extras reach onCreate; a class that is not an Activity
            // fails in asSubclass.
            activity = Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle(500);
        return next;
    }

    public View root() {
        return activity.getWindow().getDecorView();
    }

    public List<String> texts() {
        return Screen.texts(root());
    }

    /** The first shown view whose text is the given one. */
    public View view(String text) {
        return find(root(), text);
    }

    public void click(String text) throws InterruptedException {
        View view = view(text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on screen: " + texts());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // Labels are often not clickable themselves: the loop above climbs to the first clickable
        // ancestor, or stops at the topmost view, and that view gets the click.
        view.performClick();
        settle(500);
    }

    /** The view of the given type around the shown text. */
    public <T extends View> T around(String text, Class<T> type) {
        View view = view(text);
        while (view != null && !type.isInstance(view)) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        // A missing text and a missing ancestor both end as null and give the same AssertionError.
        if (view == null) throw new AssertionError("no " + type.getSimpleName() + " around \"" + text + "\": " + texts());
        return type.cast(view);
    }

    /** The texts of the views with the given id under the view, in order. */
    public static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        // Unlike Screen.texts, empty texts are kept, so the list has one entry per matching
        // visible view.
        if (view.getId() == id && view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()).trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    private static View find(View view, String text) {
        // Depth first with children in order, so the first match in layout order wins; an
        // invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
