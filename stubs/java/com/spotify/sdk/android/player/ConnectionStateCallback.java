// Stand-in for com.spotify.sdk.android.player.ConnectionStateCallback of the Spotify Android
// player SDK (not served here).
package com.spotify.sdk.android.player;

public interface ConnectionStateCallback {
    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Error error);
}
