// Stand-in for com.spotify.sdk.android.player.Spotify of the Spotify Android player SDK (not served
// here): hands out one player per owner.
package com.spotify.sdk.android.player;

import java.util.HashMap;
import java.util.Map;

public class Spotify {

    private static final Map<Object, SpotifyPlayer> sPlayers = new HashMap<>();

    public static synchronized SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        SpotifyPlayer player = sPlayers.get(owner);
        if (player == null) {
            player = new SpotifyPlayer(config);
            sPlayers.put(owner, player);
        }
        player.initialize(observer);
        return player;
    }

    public static synchronized void destroyPlayer(Object owner) {
        SpotifyPlayer player = sPlayers.remove(owner);
        if (player != null) {
            player.shutdown();
        }
    }
}
