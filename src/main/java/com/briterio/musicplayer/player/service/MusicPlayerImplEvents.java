package com.briterio.musicplayer.player.service;

/**
 * Events from AM Player implementations
 */
public interface MusicPlayerImplEvents {
    void onStartPlaying();
    void onStopPlaying();
    void onCompletedPlaying();
    /**
     * Reported when playback is refused rather than failed.
     */
    void onPlaybackDenied();
}
