/*
 * Extends MediaPlayer with a preparation timeout and audio-focus handling. prepareAsync(delay)
 * posts a main-looper runnable that reports onError(this, 0, 0) to the caller's error listener if
 * preparation has not finished in time. The wrapped prepared and error listeners cancel that
 * runnable first. Focus requested through setAudioFocusEnabled sends changes to
 * onAudioFocusChange, which ducks, pauses, resumes or stops playback, and release gives focus
 * back.
 */
package co.selrania.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class NoveMediaPlayer extends MediaPlayer implements AudioManager.OnAudioFocusChangeListener {

    private Handler mTimeoutHandler;
    /**
     * Runs on the main looper once the delay given to prepareAsync has passed, and reports the
     * timeout with both what and extra set to 0.
     */
    private Runnable mTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            // Only notify if not prepared
            if (!mIsPrepared && mErrorListener != null) {

                mErrorListener.onError(NoveMediaPlayer.this, 0, 0);
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    /**
     * Set only by the wrapped prepared listener, so without setOnPreparedListener the timeout
     * reports an error even after a successful preparation.
     */
    private boolean mIsPrepared = false;

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        // Set locally for internal handling
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {

                removeCallback();

                return mErrorListener != null && mErrorListener.onError(mediaPlayer, what, extra);
            }
        });

        // Return to external listener on error.
        mErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {

        mOnPreparedListener = listener;

        // Set locally for internal handling
        super.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {

                // Cancelling first means a pending timeout cannot also report an error for a
                // preparation that has succeeded.
                removeCallback();
                mIsPrepared = true;
                mOnPreparedListener.onPrepared(mediaPlayer);
            }

        });
    }

    public void removeCallback() {

        if (mTimeoutHandler != null) {

            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        }

    }

    /**
     * Clearing the flag makes a timeout from this call count even if an earlier preparation
     * succeeded. Any pending timeout from a previous call is removed, so only the latest delay, in
     * milliseconds, applies.
     */
    public void prepareAsync(final long delay) throws IllegalStateException {

        mIsPrepared = false;
        super.prepareAsync();

        if (mTimeoutHandler == null) {

            mTimeoutHandler = new Handler(Looper.getMainLooper());

        } else {

            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        }

        mTimeoutHandler.postDelayed(mTimeoutRunnable, delay);
    }

    @Override
    public void release() {

        super.release();

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    private AudioManager mAudioManager;

    /**
     * The AudioManager is kept so release can abandon focus later; focus is requested for the
     * music stream with full gain.
     */
    public void setAudioFocusEnabled(@NonNull final Context context, final boolean isEnabled) {

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isEnabled) {
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        } else {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Set only when a transient focus loss paused playback, so a later gain resumes only that
     * pause and not one made by the caller.
     */
    private boolean mIsPaused;

	@Override
	public void onAudioFocusChange(final int focusChange) {

        switch (focusChange) {

            // Restores full volume after ducking, and restarts only playback that a transient loss
            // paused.
            case AudioManager.AUDIOFOCUS_GAIN: {

                if (isPlaying() || mIsPaused) {

                    setVolume(1.0f, 1.0f);

                    if (mIsPaused) {

                        start();
                        mIsPaused = false;
                    }
                }

                break;
            }
            // A permanent loss stops playback; after stop the player has to be prepared again
            // before it can play.
            case AudioManager.AUDIOFOCUS_LOSS: {

                if (isPlaying()) {
                    stop();
                }

                break;
            }
            // Ducking lowers both channels to 0.6 instead of pausing, and the next gain puts them
            // back at 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {

                if (isPlaying()) {
                    setVolume(0.6f, 0.6f);
                }

                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {

                if (isPlaying()) {
                    mIsPaused = true;
                    pause();
                }

                break;
            }
        }
	}
}
