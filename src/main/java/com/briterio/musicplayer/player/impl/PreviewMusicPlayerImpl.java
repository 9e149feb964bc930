/*
 * Plays a track's preview URL through one Android MediaPlayer and reports start, stop and
 * completion to an optional listener. create must run before any other call, since it builds the
 * MediaPlayer and registers this object for the prepared and completion callbacks. play resets the
 * player, sets the source and prepares it asynchronously, so playback and the start event only
 * follow later in onPrepared. When the MediaPlayer throws IllegalStateException, several methods
 * tear it down with destroy and rebuild it with create, using the stored application context.
 */
package com.briterio.musicplayer.player.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents;

import java.io.IOException;

public class PreviewMusicPlayerImpl implements MusicPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    @Nullable
    private MusicPlayerImplEvents mListener;
    private MediaPlayer mPlayer;
    private Context mContext;

    @Override
    public void create(@NonNull Context context) {
        // The application context is kept so the player can be rebuilt on its own during error
        // recovery.
        mContext = context.getApplicationContext();

        mPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running while audio plays with the screen off.
        mPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    @Override
    public void destroy() {
        // stop playing
        try {
            // stop and release sit in separate try blocks, so a failing stop does not prevent
            // release.
            mPlayer.stop();
        } catch (Exception ignore) {
        }
        try {
            mPlayer.release();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void play(@NonNull MusicTrack music) {
        try {
            // reset returns the player to the idle state that setDataSource requires; a player
            // that cannot reset is replaced.
            mPlayer.reset();
        } catch (IllegalStateException e) {
            destroy();
            create(mContext);
        }
        try {
            mPlayer.setDataSource(music.preview);
            mPlayer.prepareAsync();
        } catch (IOException | IllegalStateException ex) {
            // An IOException is only logged, and the track does not play. After an
            // IllegalStateException the recursive play call hits reset on the released player,
            // which throws again, so it is destroyed and recreated before the source is set.
            if (ex instanceof IOException) {
                ServiceProvider.get(LoggingService.class).log(this, ex);
            } else {
                destroy();
                play(music);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once prepareAsync finishes, so the start event is sent only when audio actually
        // begins.
        mPlayer.start();
        publishStartPlaying();
    }

    @Override
    public void pause() {
        // stop playing
        publishStopPlaying();

        // The stop event has already gone out, even if the player was not playing or pausing
        // fails.
        try {
            if (mPlayer.isPlaying()) mPlayer.pause();
        } catch (IllegalStateException ignore) {
            destroy();
            create(mContext);
        }
    }

    @Override
    public void seekTo(int value) {
        // A player still preparing the next preview can't seek yet; the seek is dropped.
        try {
            mPlayer.seekTo(value);
        } catch (IllegalStateException ignore) {
        }
    }

    @Override
    public void resume() {
        try {
            mPlayer.start();
        } catch (IllegalStateException ignore) {
            destroy();
            create(mContext);
            // After a rebuild no data source is set, so there is nothing to start.
            return;
        }
        // Reached only when start succeeded, so listeners are not told that playback began after a
        // rebuild.
        publishStartPlaying();
    }

    @Override
    public void setVolume(@FloatRange(from = 0.0, to = 1.0) float volume) {
        try {
            // The same level is used for the left and right channels.
            mPlayer.setVolume(volume, volume);
        } catch (IllegalStateException ignore) {
        }
    }

    @Override
    public int getDuration(@NonNull MusicTrack musicTrack) {
        // Reports thirty seconds for every track, whatever its actual length.
        return 30000;
    }

    @Override
    public void getProgress(OnProgressUpdate onProgressUpdate) {
        try {
            // Reports 0 if the player has been released or is in a state that cannot give a
            // position.
            onProgressUpdate.onProgressUpdate(mPlayer.getCurrentPosition());
        } catch (Exception ex) {
            onProgressUpdate.onProgressUpdate(0);
        }
    }

    @Override
    public void setEventListener(@Nullable MusicPlayerImplEvents listener) {
        this.mListener = listener;
    }

    /**
     * Called when the end of a media source has been reached during playback.
     *
     * @param mp the MediaPlayer that reached the end of the file
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        publishCompletedPlaying();
    }

    private void publishStartPlaying() {
        // The listener is copied into a local so that the null check and the call see the same
        // reference.
        MusicPlayerImplEvents listener = this.mListener;
        if (listener != null) listener.onStartPlaying();
    }

    private void publishStopPlaying() {
        MusicPlayerImplEvents listener = this.mListener;
        if (listener != null) listener.onStopPlaying();
    }

    private void publishCompletedPlaying() {
        MusicPlayerImplEvents listener = this.mListener;
        if (listener != null) listener.onCompletedPlaying();
    }

    /**
     * This player handles no special events.
     */
    @Override
    public void handleSpecialEvent(@NonNull String event) {

    }
}
