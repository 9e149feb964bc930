package com.briterio.facebookconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.facebookconnect.model.manager.UserManager;
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity;
import com.briterio.profile.view.IdentityProviderToggleLayout;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.festival.FacebookGraph;
import standin.festival.FestivalServer;

/** Facebook login through the app, with the stand-in server as the app server and Facebook's Graph. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private FestivalServer server;
    private MainActivity main;
    private UserManager users;

    @Before
    public void start() throws Exception {
        server = startServer();
        FacebookGraph.install(47231);
        // as the SDK's FacebookInitProvider does on a device (Robolectric does not create it)
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        users = DataProviders.from(main).get(UserManager.class);
    }

    /** The stand-in server on the app's port; waits while a test run of another checkout holds the port. */
    static FestivalServer startServer() throws Exception {
        for (long end = System.currentTimeMillis() + 180000; ; Thread.sleep(500)) {
            try {
                return new FestivalServer(FestivalServer.defaultDataDir()).start(47231);
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SwitchCompat openSettingsToggle() throws InterruptedException {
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

    private Activity loginActivity() {
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (FacebookLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(FacebookLoginActivity.class, next).setup().get();
            }
        }
        throw new AssertionError("FacebookLoginActivity not started");
    }

    @Test
    public void settingsToggleLogsInAtTheAppServerAndSyncsFriends() throws Exception {
        SwitchCompat toggle = openSettingsToggle();
        toggle.performClick();
        Activity login = loginActivity();
        FacebookLoginScreen.logIn(login, "fb-1001", server.accounts().facebookLogin("fb-1001", "Anna", "Peeters", "anna@example.org"));
        await(() -> !users.getAllFriends().isEmpty());
        assertEquals(1, users.getToken().user_id);
        assertEquals("Ben", users.getAllFriends().get(0).firstname);
        assertTrue(login.isFinishing());
        assertTrue(toggle.isChecked());
    }
}
