/*
 * Runs the app's Facebook login flows against FestivalServer, with FacebookGraph installed to
 * answer the SDK's Graph calls. Before each test, the SDK and LoginManager statics and the login
 * screen's static presenter and callback are reset, so each test starts as a fresh process would;
 * after each test the server is stopped. A test opens the settings or intake screen, catches the
 * FacebookLoginActivity it starts and answers its login through FacebookLoginScreen. It then waits
 * on UserManager, UserPreferences or the server's request log for the outcome, while await keeps
 * the main looper running so posted results get delivered.
 */
package com.briterio.facebookconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.briterio.base.CoreApp;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.facebookconnect.model.manager.UserManager;
import com.briterio.facebookconnect.model.model.AccessToken;
import com.briterio.facebookconnect.view.FacebookIntakeActivity;
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity;
import com.briterio.facebookconnect.view.widget.FriendsWhoLikeThisLayout;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.profile.view.IdentityProviderToggleLayout;
import com.briterio.start.AppRun;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.festival.FacebookGraph;
import standin.festival.FestivalServer;

/** Facebook login through the app, with the stand-in server as the app server and Facebook's Graph. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * The server for the current test, started in start and stopped in stop.
     */
    private FestivalServer server;
    /**
     * Set by openSettingsToggle or by a test itself. started and the intake test read the
     * activities it launched.
     */
    private MainActivity main;
    /**
     * The UserManager from the application's DataProviders, read for the stored token and the
     * synced friends.
     */
    private UserManager users;

    @Before
    public void start() throws Exception {
        server = AppRun.startServer();
        FacebookGraph.install(47231);
        // as the SDK's FacebookInitProvider does on a device (Robolectric does not create it), for this app
        java.lang.reflect.Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) initialized.get(null)).set(false);
        // Drops the LoginManager singleton that an earlier test in this JVM may have left behind.
        setStatic(com.facebook.login.LoginManager.class, "instance", null);
        // the login screen's static presenter and callback, as a new process has them (an earlier app in this JVM may leave a login running)
        setStatic(FacebookLoginActivity.class, "mPresenter", new com.briterio.facebookconnect.presenter.FacebookLoginPresenter());
        FacebookLoginActivity.loginCallback = null;
        // The SDK is initialised last, after every static above has been reset.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        users = DataProviders.from(RuntimeEnvironment.getApplication()).get(UserManager.class);
    }

    /**
     * Writes a static field through reflection, whatever its access; a null value clears it.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A stored app token of a user of the stand-in server, as a past login left it. */
    public static void storeToken(FestivalServer server, String facebookUid) {
        // The server's login JSON is parsed by Gson into the app's AccessToken model and saved in
        // the user shared preferences. The tests below then find it through UserManager.getToken.
        new Gson().fromJson(server.accounts().login(facebookUid), AccessToken.class)
                .save(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Idles the main looper every 50 ms until done holds or 60 seconds pass. It never fails on
     * timeout, leaving that to the assertion that follows. The final idle runs whatever the last
     * step queued.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh MainActivity, opens the settings link and waits for the services container.
     * It then scans the rows for the IdentityProviderToggleLayout titled Facebook and returns that
     * row's switch, or fails when there is none. Storing the activity in main lets tests look up
     * the activities it starts.
     */
    private SwitchCompat openSettingsToggle() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CoreApp.from(main).open(main, Uri.parse("briterio://settings"));
        await(() -> main.findViewById(com.briterio.profile.R.id.services_container) != null);
        ViewGroup services = main.findViewById(com.briterio.profile.R.id.services_container);
        for (int i = 0; i < services.getChildCount(); i++) {
            View row = services.getChildAt(i);
            if (row instanceof IdentityProviderToggleLayout
                    && "Facebook".contentEquals(((TextView) row.findViewById(com.briterio.profile.R.id.txtTitle)).getText())) {
                return row.findViewById(com.briterio.profile.R.id.btnToggle);
            }
        }
        throw new AssertionError("no Facebook toggle");
    }

    /**
     * Drains the activities started from the given one until one of the wanted type turns up, then
     * builds and sets it up with that intent. Intents of other types are consumed and lost.
     */
    private static Activity started(Activity from, Class<? extends Activity> type) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    @Test
    public void settingsToggleLogsInAtTheAppServerAndSyncsFriends() throws Exception {
        SwitchCompat toggle = openSettingsToggle();
        // Switching the toggle on starts FacebookLoginActivity from main.
        toggle.performClick();
        Activity login = started(main, FacebookLoginActivity.class);
        // facebookLogin registers the account on the server's Facebook side and returns the
        // Facebook token that logIn hands to the SDK as the login result.
        FacebookLoginScreen.logIn(login, "fb-1001", server.accounts().facebookLogin("fb-1001", "Anna", "Peeters", "anna@example.org"));
        // Friends are synced after the app-server login, so a non-empty list shows the whole chain
        // has finished.
        await(() -> !users.getAllFriends().isEmpty());
        assertEquals(1, users.getToken().user_id);
        assertEquals("Ben", users.getAllFriends().get(0).firstname);
        assertTrue(login.isFinishing());
        assertTrue(toggle.isChecked());
    }

    @Test
    public void cancelledFacebookLoginLeavesTheToggleOff() throws Exception {
        SwitchCompat toggle = openSettingsToggle();
        toggle.performClick();
        Activity login = started(main, FacebookLoginActivity.class);
        FacebookLoginScreen.cancel(login);
        // Waiting for the login activity to finish makes sure the cancel result was handled before
        // the checks.
        await(login::isFinishing);
        assertFalse(toggle.isChecked());
        // A cancelled login stores no token at all.
        assertFalse(users.getToken().exists());
    }

    @Test
    public void intakeStepRegistersAFacebookUserTheServerDoesNotKnow() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CoreApp.from(main).open(main, Uri.parse("briterio://intrologin"));
        Intent intent = null;
        // Keeps the last FacebookIntakeActivity intent and drains all others; intent stays null if
        // none was started.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (FacebookIntakeActivity.class.getName().equals(next.getComponent().getClassName())) intent = next;
        }
        ActivityController<FacebookIntakeActivity> intake = Robolectric.buildActivity(FacebookIntakeActivity.class, intent).setup();
        intake.get().findViewById(R.id.btnLogin).performClick();
        // The intake screen is paused while the login screen is in front, as it would be on a
        // device, and resumed only after the login activity has finished.
        intake.pause();
        Activity login = started(intake.get(), FacebookLoginActivity.class);
        FacebookLoginScreen.logIn(login, "fb-3001", server.accounts().facebookLogin("fb-3001", "Cleo", "Janssens", "cleo@example.org"));
        await(login::isFinishing);
        intake.resume();
        // The intake screen finishes once it has handled the completed login, so the assertions
        // wait for that first.
        await(() -> intake.get().isFinishing());
        // A POST to the users endpoint shows that an account the server did not know was
        // registered, not merely logged in.
        assertTrue(server.requestLog().contains("POST /api/v6/users"));
        assertEquals(3, users.getToken().user_id);
        assertTrue(UserPreferences.isFacebookLoggedIn(main));
        assertTrue(intake.get().isFinishing());
    }

    @Test
    public void aFacebookUserTheServerDoesNotKnowIsRegisteredWithTheirNameStored() throws Exception {
        openSettingsToggle().performClick();
        Activity login = started(main, FacebookLoginActivity.class);
        FacebookLoginScreen.logIn(login, "fb-3001", server.accounts().facebookLogin("fb-3001", "Cleo", "Janssens", "cleo@example.org"));
        // The logged-in flag is awaited before the stored first and last name are read.
        await(() -> UserPreferences.isFacebookLoggedIn(main));
        assertTrue(server.requestLog().contains("POST /api/v6/users"));
        assertEquals("Cleo", UserPreferences.getFacebookFirstname(main));
        assertEquals("Janssens", UserPreferences.getFacebookLastname(main));
    }

    @Test
    public void tokenIsRefreshedAtStartAndLogoutClearsIt() throws Exception {
        // A token stored before any activity starts is what the app finds at launch.
        storeToken(server, "fb-1001");
        // The first access token is kept so the refresh can be detected: once getToken returns a
        // different one, the refresh has completed.
        String first = users.getToken().access_token;
        SwitchCompat toggle = openSettingsToggle();
        await(() -> !first.equals(users.getToken().access_token));
        assertTrue(server.requestLog().contains("POST /api/v6/auth/refresh"));
        assertTrue(users.getToken().isValid());
        // The switch starts on because a valid token exists at launch.
        assertTrue(toggle.isChecked());

        // Turning the switch off logs out straight away: the checks follow without any await.
        toggle.performClick();
        assertFalse(users.getToken().isValid());
        assertFalse(UserPreferences.isFacebookLoggedIn(main));
    }

    @Test
    public void artistShowsTheAvatarsOfFriendsWhoLikeItsPerformances() throws Exception {
        // Edition and artist data are synced first, and friends after the token is stored, so the
        // widget has all its data when it is built.
        DataProviders.from(RuntimeEnvironment.getApplication()).get(EditionDataProvider.class).sync();
        DataProviders.from(RuntimeEnvironment.getApplication()).get(ArtistDataProvider.class).sync();
        storeToken(server, "fb-1001");
        users.syncFriends();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the artist page's widget (ArtistDetailActivity asks the module for it with the artist id)
        android.os.Bundle args = new android.os.Bundle();
        args.putString("artistId", "2");
        // The widget is built inside the activity's content view, and the cast requires it to be a
        // FriendsWhoLikeThisLayout.
        FriendsWhoLikeThisLayout friends = (FriendsWhoLikeThisLayout) CoreApp.from(main).getWidget(main,
                "com.briterio.facebookconnect", "artistrecommendationwidget", main.findViewById(android.R.id.content), args);
        // Waits for the layout to turn visible, which the next check asserts.
        await(() -> friends.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, friends.getVisibility());
        assertEquals(View.VISIBLE, friends.findViewById(R.id.img_friend1).getVisibility());
        // INVISIBLE keeps the second slot's space while showing nothing, so exactly one friend's
        // avatar is on screen.
        assertEquals(View.INVISIBLE, friends.findViewById(R.id.img_friend2).getVisibility());
    }
}
