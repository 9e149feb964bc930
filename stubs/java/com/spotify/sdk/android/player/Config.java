// Stand-in for com.spotify.sdk.android.player.Config of the Spotify Android player SDK (not
// served here): what a player is made with.
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {
    final Context context;
    final String oauthToken;
    final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.context = context.getApplicationContext();
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}
