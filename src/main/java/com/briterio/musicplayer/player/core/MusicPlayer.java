package com.briterio.musicplayer.player.core;

import android.content.Context;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents;

/**
 * Music player interface
 */
public interface MusicPlayer {
    /**
     * notify the player it has been created
     */
    void create(@NonNull Context context);

    /**
     * notify the player it has been destroyed
     */
    void destroy();

    /**
     * play the given track
     */
    void play(@NonNull MusicTrack track);

    /**
     * stop the music
     */
    void pause();

    /**
     * moves the media player to a specific position in milliseconds
     */
    void seekTo(int msec);

    /**
     * resume the music
     */
    void resume();

    /**
     * set the volume of the player
     * @param volume [0.0 .. 1.0]
     */
    void setVolume(@FloatRange(from = 0.0, to = 1.0) float volume);

    /**
     * fetch the current progress of the playing track
     */
    void getProgress(OnProgressUpdate onProgressUpdate);

    /**
     * Returns the duration of a given track in milliseconds
     */
    int getDuration(@NonNull MusicTrack musicTrack);

    /**
     * set an event listener for the player
     */
    void setEventListener(@Nullable MusicPlayerImplEvents listener);

    /**
     * Implementations may ignore events they do not recognise.
     */
    void handleSpecialEvent(@NonNull String event);

    /**
     * Progress is delivered through a callback, so implementations may answer asynchronously.
     */
    interface OnProgressUpdate {
        void onProgressUpdate(int progress);
    }
}
