// Stand-in for com.spotify.sdk.android.authentication.AuthenticationClient of the Spotify Android
// auth SDK (not served here): opens the login activity of the served successor,
// com.spotify.android:auth, and reads the response it returns.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

import com.spotify.sdk.android.auth.AuthorizationClient;

public class AuthenticationClient {

    public static void openLoginActivity(Activity contextActivity, int requestCode, AuthenticationRequest request) {
        AuthorizationClient.openLoginActivity(contextActivity, requestCode, request.request);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        return new AuthenticationResponse(AuthorizationClient.getResponse(resultCode, intent));
    }
}
