// Stand-in for com.spotify.sdk.android.authentication.AuthenticationRequest of the Spotify Android
// auth SDK (com.spotify.sdk:spotify-auth, not served here). The served successor,
// com.spotify.android:auth, has the same API under com.spotify.sdk.android.auth; this class builds
// its request.
package com.spotify.sdk.android.authentication;

import com.spotify.sdk.android.auth.AuthorizationRequest;

public class AuthenticationRequest {

    final AuthorizationRequest request;

    private AuthenticationRequest(AuthorizationRequest request) {
        this.request = request;
    }

    public static class Builder {
        private final AuthorizationRequest.Builder builder;

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            builder = new AuthorizationRequest.Builder(clientId,
                    com.spotify.sdk.android.auth.AuthorizationResponse.Type.valueOf(responseType.name()), redirectUri);
        }

        public Builder setScopes(String[] scopes) {
            builder.setScopes(scopes);
            return this;
        }

        public Builder setShowDialog(boolean showDialog) {
            builder.setShowDialog(showDialog);
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(builder.build());
        }
    }
}
