/*
 * Answers the Facebook SDK's login screen request in tests through Robolectric's ShadowActivity.
 * awaitRequest waits for the request the SDK started for a result. logIn answers it with a token
 * result built by the SDK's own LoginClient.Result factory, reached by reflection, so the SDK gets
 * back the parcel shape it expects. cancel answers with RESULT_CANCELED and no data. Both must be
 * called on the activity that begins the login.
 */
package com.briterio.facebookconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Facebook's login screen in tests: answers the login screen request that the SDK started for a
 * result, with the result that screen sends back (a token of the stand-in server's Facebook side).
 */
final class FacebookLoginScreen {
    private FacebookLoginScreen() {}

    /**
     * Idles the main looper and polls the activity's started-for-result intents every 50 ms for up
     * to 60 seconds, returning the first one with a request code. Each poll consumes an intent, so
     * an intent skipped here is not seen again.
     */
    static ShadowActivity.IntentForResult awaitRequest(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // the login starts on a worker thread: the login activity's own start (no request code) is passed over
            if (started != null && started.requestCode != -1) return started;
        }
        // The loop only ends here when the time runs out, which fails the test with this message.
        throw new AssertionError("the Facebook login screen was not started");
    }

    static void logIn(Activity activity, String facebookUid, String facebookToken) throws Exception {
        ShadowActivity.IntentForResult started = awaitRequest(activity);
        // The request the SDK packed into the launch intent is taken out so the result can be
        // built for that same request.
        Object request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token is issued for the given uid under the SDK's configured application id, with
        // public_profile and email permissions and the other optional fields left null.
        AccessToken token = new AccessToken(facebookToken, FacebookSdk.getApplicationId(), facebookUid,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is not public, so it is found by its parameter types and made
        // accessible, then invoked as a static method with a null receiver.
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, token));
        // The result is delivered against the same intent that was started, which ties it to the
        // request the SDK is waiting on.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    static void cancel(Activity activity) throws InterruptedException {
        shadowOf(activity).receiveResult(awaitRequest(activity).intent, Activity.RESULT_CANCELED, null);
    }
}
