// Stand-in for com.spotify.sdk.android.authentication.AuthenticationResponse of the Spotify Android
// auth SDK (not served here): wraps the response of the served successor, com.spotify.android:auth.
package com.spotify.sdk.android.authentication;

import com.spotify.sdk.android.auth.AuthorizationResponse;

public class AuthenticationResponse {

    public enum Type {
        CODE, TOKEN, ERROR, EMPTY, UNKNOWN
    }

    private final AuthorizationResponse response;

    AuthenticationResponse(AuthorizationResponse response) {
        this.response = response;
    }

    public Type getType() {
        return Type.valueOf(response.getType().name());
    }

    public String getCode() {
        return response.getCode();
    }
}
