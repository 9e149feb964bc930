// Stand-in for com.spotify.sdk.android.player.PlayerEvent of the Spotify Android player SDK (not
// served here): the playback events the stand-in player sends.
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyTrackDelivered
}
