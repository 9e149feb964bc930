/*
 * Contract between a player presenter and its view: the presenter pushes the track, duration,
 * progress and play state in, and user actions come back through EventsListener.
 */
package com.briterio.musicplayer.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;

public interface MusicPlayerControls {

    void setEventsListener(@Nullable EventsListener listener);

    void bind(@NonNull MusicTrack track);

    void setDuration(int duration);

    void showPlaying(boolean flag);

    void setProgress(int progress);

    /**
     * Implemented by the presenter; seekTo receives milliseconds.
     */
    interface EventsListener {

        void onPlay();

        void onPause();

        void onPrev();

        void onNext();

        void seekTo(int progress);
    }
}
