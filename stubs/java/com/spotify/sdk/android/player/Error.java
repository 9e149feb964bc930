// Stand-in for com.spotify.sdk.android.player.Error of the Spotify Android player SDK (not served
// here): the errors the stand-in player reports.
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorFailed,
    kSpErrorNeedsPremium,
    kSpErrorLoginBadCredentials
}
