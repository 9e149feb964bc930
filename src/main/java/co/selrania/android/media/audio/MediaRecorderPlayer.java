/*
 * Records microphone audio to a file and plays audio files back, tracking a public State alongside
 * a separate recorder state. A single polling thread, created lazily by startTracking, samples
 * position and length every 30 ms while recording or playing. It pushes the percentage to the
 * SeekBar on the Activity's UI thread and calls the progress listener on the poll thread itself.
 * Between sessions the thread waits and is woken by the next start; the same progress check stops
 * a recording at its maximum length. destroy releases both media objects and ends the thread.
 */
package co.selrania.android.media.audio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaRecorderPlayer implements OnInfoListener {
    /**
     * PLAY_READY means a file is prepared but not started; IDLE reached through stopPlaying means
     * the file must be loaded again before it can play.
     */
    public enum State {
        IDLE,
        RECORDING,
        PLAYING,
        PLAY_READY,
        PAUSED
    }

    /**
     * Tracked apart from State; isRecording reads only this field, and the error path of
     * stopRecording uses it to decide whether to reset.
     */
    private enum RecorderState {
        IDLE,
        RECORDING
    }

    public enum Error {
        FILE_NOT_FOUND,
        IO
    }

    private String TAG = "examplecorp_media";
    /**
     * Poll interval in milliseconds, used both between updates and while a pass is skipped.
     */
    private static final int mediaPollerSleep = 30;

    private Thread mPollThread;

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private State mCurrentState = State.IDLE;
    private RecorderState mRecorderState = RecorderState.IDLE;
    private File mPlayFile;
    /**
     * Wall-clock start of the current recording; elapsed recording time is the current time minus
     * this value.
     */
    private long mStartRecord;
    /**
     * Maximum recording length in milliseconds, used as the total for recording progress and as
     * the limit checked in fireProgressUpdatedListener.
     */
    private int msMaxLength = 0;

    /**
     * True while the user drags the SeekBar; the poll thread skips its updates meanwhile, and
     * onProgressChanged seeks only in this state.
     */
    private boolean mHideUpdateSeekBar = false;
    /**
     * Position that resumePlaying seeks to, set by pausePlaying and by dragging the SeekBar.
     */
    private int mPausePosition = 0;
    /**
     * Duration of the last loaded file, kept so getTotalDurationMs still has a value after
     * playback returns to IDLE.
     */
    private long mPlayerTotalDurationComplete = 0;

    /**
     * Volatile because the poll thread reads it on every pass; destroy clears it to end that
     * thread's loop.
     */
    private volatile Activity mAct;

    @Nullable
    private SeekBar mSeek;

    @Nullable
    private OnSeekCompleteListener mSeekCompletedListener;

    @Nullable
    private OnCompletionListener mOnCompleteListener;

    @Nullable
    private ProgressUpdateListener mProgressUpdateListener;

    @Nullable
    private ErrorListener mErrorListener;

    public interface ErrorListener {

        void onError(final Error error);
    }

    public interface ProgressUpdateListener {

        void onProgressUpdated(final int progress, final long currentMs, final long totalMs);
    }

    /*
     * Recorder/player that keeps track of its state and reports progress to an optional SeekBar
     * and to the registered listeners. Progress is polled on a background thread and the SeekBar
     * is updated on the UI thread of the given Activity.
     *
     * Check the current state with isPlaying(), isRecording(), isPaused() before doing an action.
     */
    public MediaRecorderPlayer(@NonNull final Activity activity) {

        mAct = activity;

        mRecorder = new MediaRecorder();
        mPlayer = new MediaPlayer();

        loadListeners();
    }

    private void loadListeners() {

        mPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {

                // Fire this listener
                fireOnSeekCompleteListener(mediaPlayer);
            }
        });

        mPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                // Only a playback still marked PLAYING is moved to IDLE and reported, so the
                // listener fires once per playthrough.
                if (mCurrentState == State.PLAYING) {

                    mCurrentState = State.IDLE;
                    fireCompletedListener(mediaPlayer);
                }
            }
        });

        // Recorder events such as reaching the maximum duration end the recording. startRecording
        // later replaces this handler with the empty onInfo of this class, after which the length
        // limit is enforced by fireProgressUpdatedListener.
        mRecorder.setOnInfoListener(new OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                stopRecording();
            }
        });

        mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                stopRecording();
            }
        });
    }

    public State getState() {
        return mCurrentState;
    }

    public void destroy() {

        // Both stops run before release so the state fields go back to IDLE; stopRecording
        // tolerates having nothing to stop.
        stopPlaying();
        stopRecording();

        mPlayer.release();
        mRecorder.release();

        // Free up listeners
        mSeekCompletedListener = null;
        mOnCompleteListener = null;
        mProgressUpdateListener = null;
        mErrorListener = null;

        // Ends the poll thread, which exits once mAct is cleared
        mAct = null;
        // The interrupt wakes the thread from its sleep or its wait; it then sees mAct cleared and
        // leaves the loop.
        if (mPollThread != null) mPollThread.interrupt();
    }

    // Starts recording to the given file
    public boolean startRecording(int format, String filename, int msMaxLength) {
        //Cannot record while playing
        if (isPlaying() || isRecording()) stopRecording();

        // Only an idle, loaded or paused player allows recording; a state still at PLAYING or
        // RECORDING makes the call log and return false.
        if (!(mCurrentState == State.PLAY_READY || mCurrentState == State.IDLE || mCurrentState == State.PAUSED)) {
            ServiceProvider.get(LoggingService.class).log(TAG, "Can't record, not idle: " + mCurrentState.name());
            return false;
        }

        this.msMaxLength = msMaxLength;

        // MediaRecorder needs reset first, then source, format, file and encoder in this order.
        // The encoder is AMR narrowband whatever format is passed.
        mRecorder.reset();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(format);
        mRecorder.setOutputFile(filename);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOnInfoListener(this);

        // A failure in prepare or start returns false with both states unchanged, because they are
        // set only after start succeeds.
        try {
            mRecorder.setMaxDuration(msMaxLength);
            mRecorder.prepare();
            // The recording becomes the play file, so startPlaying from IDLE plays back the latest
            // recording.
            mPlayFile = new File(filename);

            mRecorder.start();
            mStartRecord = System.currentTimeMillis();
            mRecorderState = RecorderState.RECORDING;
            mCurrentState = State.RECORDING;

            if (mSeek != null) mSeek.setProgress(0);

            startTracking();
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public void setSeekBar(@Nullable final SeekBar seek) {

        mSeek = seek;

        if (mSeek == null) {
            return;
        }

        mSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (mHideUpdateSeekBar) {

                    // Integer division runs first: for a 10500 ms file and a max of 100, 10500 /
                    // 100 = 105, and progress 40 gives 4200 ms, dropping the remainder. Saving the
                    // position lets resumePlaying continue from the dragged spot.
                    final int pos = (mPlayer.getDuration() / mSeek.getMax()) * seekBar.getProgress();
                    mPlayer.seekTo(pos);
                    mPausePosition = pos;
                    fireProgressUpdatedListener(getProgress(), getCurrentDurationMs(), getTotalDurationMs());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                mHideUpdateSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                mHideUpdateSeekBar = false;
            }
        });
    }

    public boolean loadAudioFile(final File file, final int streamTypeId) {

        // A null or missing file skips loading and falls through to the IDLE reset below.
        if (file != null && file.exists()) {

            if (isPlaying()) {

                stopPlaying();
            }

            try {
                FileInputStream inputStream = new FileInputStream(file);
                // The player is reset because setDataSource is only allowed in its idle state.
                // prepare runs synchronously, so the duration is known when it returns.
                mPlayer.reset();
                mPlayer.setDataSource(inputStream.getFD());
                mPlayer.setAudioStreamType(streamTypeId);
                mPlayer.prepare();
                mPlayFile = file;
                mCurrentState = State.PLAY_READY;
                mRecorderState = RecorderState.IDLE;
                mPlayerTotalDurationComplete = mPlayer.getDuration();
                return true;
            } catch (FileNotFoundException ex) {
                ServiceProvider.get(LoggingService.class).log(TAG, ex.getMessage());
                // After the error listener runs, control falls through to the IDLE reset and a
                // false result.
                fireErrorListener(Error.FILE_NOT_FOUND);
            } catch (IOException ex) {
                ServiceProvider.get(LoggingService.class).log(TAG, ex.getMessage());
                fireErrorListener(Error.IO);
            }
        }

        mRecorderState = RecorderState.IDLE;
        mCurrentState = State.IDLE;
        return false;
    }

    public long getCurrentDurationMs() {
        // Playing and paused states read the player position, recording uses elapsed wall-clock
        // time, and any other state reports 0.
        if (isPlaying()) {
            return mPlayer.getCurrentPosition();
        } else if (isRecording()) {
            long now = System.currentTimeMillis();
            return now - mStartRecord;
        } else if (isPaused()) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getTotalDurationMs() {
        if (isPlaying()) {
            return mPlayer.getDuration();
        } else if (isRecording()) {
            // While recording, the total is the cap, so progress runs toward the length limit
            // rather than toward the recorded length.
            return this.msMaxLength;
        } else if (mCurrentState == State.PLAY_READY) {
            return mPlayer.getDuration();
        } else if (isPaused()) {
            return mPlayer.getDuration();
        }
        // In IDLE, for instance after playback completed or was stopped, the duration of the last
        // loaded file is returned.
        return mPlayerTotalDurationComplete;
    }

    public void stopPlaying() {

        // After stop the player must be prepared again, which is why startPlaying reloads the file
        // whenever the state is IDLE.
        mPlayer.stop();
        mCurrentState = State.IDLE;
    }

    public void pausePlaying() {
        mPlayer.pause();
        mPausePosition = mPlayer.getCurrentPosition();
        mCurrentState = State.PAUSED;
    }

    public void resumePlaying() {
        // Seeking to the saved position picks up any SeekBar drag made while paused. startTracking
        // then wakes the poll thread, which began waiting when playback paused.
        mPlayer.seekTo(mPausePosition);
        mPlayer.start();
        mCurrentState = State.PLAYING;
        startTracking();
    }

    public void startPlaying(int streamTypeId) {

        if (isRecording()) {
            stopRecording();
        }

        if (isPlaying()) {
            stopPlaying();
        }

        //Play ready state requires this
        if (mCurrentState == State.IDLE) {
            // If loading fails, the state stays IDLE and the PLAY_READY check below skips
            // playback.
            loadAudioFile(mPlayFile, streamTypeId);
        }

        if (isRecording()) return;

        if (mCurrentState == State.PLAY_READY) {
            // Reset to 0 because the poll thread only ever moves the bar forward.
            if (mSeek != null) mSeek.setProgress(0);
            mPlayer.start();
            mCurrentState = State.PLAYING;
            startTracking();
        }
    }

    public void stopRecording() {

        // stop() throws when nothing is recording or when stopped too soon after starting; the
        // exception is only logged, and an active recording is still marked as ended.
        try {
            mRecorder.stop();
            mCurrentState = State.IDLE;
            mRecorderState = RecorderState.IDLE;

            ServiceProvider.get(LoggingService.class).log(TAG, "Stopped recording");
        } catch (Exception ex) {
            ServiceProvider.get(LoggingService.class).log(TAG, ex.getMessage());
            if (isRecording()) {
                mCurrentState = State.IDLE;
                mRecorderState = RecorderState.IDLE;
            }
        }
        // reset returns the recorder to its initial state in every case, so startRecording can
        // configure it again.
        mRecorder.reset();
    }

    public boolean isPlaying() {

        try {
            // MediaPlayer throws IllegalStateException from isPlaying in states such as after
            // release; that case counts as not playing.
            return mPlayer.isPlaying();
        } catch (IllegalStateException ex) {
            return false;
        }
    }

    public boolean isPaused() {
        return mCurrentState == State.PAUSED;
    }

    public boolean isRecording() {
        return mRecorderState == RecorderState.RECORDING;
    }

    private void startTracking() {

        // One poll thread serves the instance for its whole life; later calls only wake it.
        if (mPollThread == null) {
            mPollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    /* Skip the update while both durations are zero, while the user drags the
                     * seek bar, or when neither recording nor playing. */
                    while (true && mAct != null) {
                        long currentPosition = getCurrentDurationMs();
                        long totalDuration = getTotalDurationMs();
                        final int prg = getProgress();
                        // A skipped pass sleeps one poll interval before looking again.
                        if (currentPosition == 0 && totalDuration == 0 || mHideUpdateSeekBar || mCurrentState != State.RECORDING && mCurrentState != State.PLAYING) {
                            try {
                                Thread.sleep(mediaPollerSleep);
                            } catch (InterruptedException ex) {
                            }
                            continue;
                        }

                        // mAct is copied to a local so a concurrent destroy cannot clear it
                        // between the null check and runOnUiThread.
                        final Activity act = mAct;
                        if (mSeek != null && act != null) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The bar only moves forward, so a lower value posted late
                                    // cannot pull it back; startPlaying and startRecording reset
                                    // it to 0.
                                    if (prg > mSeek.getProgress()) {
                                        mSeek.setProgress(prg);
                                    }
                                }
                            });
                        }
                        // Runs on the poll thread, not the UI thread, so a progress listener that
                        // touches views must switch threads itself.
                        fireProgressUpdatedListener(prg, currentPosition, totalDuration);
                        try {
                            Thread.sleep(mediaPollerSleep);
                        } catch (InterruptedException ex) {
                            // Ignored
                        }
                        // Once a session ends, the thread waits on its own monitor until
                        // startTracking notifies it or destroy interrupts it.
                        if (mCurrentState != State.RECORDING && mCurrentState != State.PLAYING) {
                            try {
                                // Wait until tracking is restarted
                                synchronized (mPollThread) {
                                    mPollThread.wait();
                                }
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                }
            });
            mPollThread.start();
        } else {
            // Wake the existing thread if it is waiting
            synchronized (mPollThread) {
                // notifyAll is sent only to a thread that is already waiting; a thread still in
                // its loop picks up the new state on its next pass.
                if (mPollThread.getState() == Thread.State.WAITING) {
                    mPollThread.notifyAll();
                }
            }
        }
    }

    private void updateSeekBar() {
        if (mSeek != null) {
            mSeek.setProgress(getProgress());
        }
    }

    private int getProgress() {

        if (isPlaying()) {
            // Percent of the whole: position 2500 in a 10000 ms file gives 0.25 × 100 = 25.
            return (int)((float)mPlayer.getCurrentPosition() / mPlayer.getDuration() * 100);
        } else if (isRecording()) {
            // Recording progress is elapsed time over the cap; for example, 3000 ms of a 60000 ms
            // cap gives 5.
            return (int) ((float)getCurrentDurationMs() / msMaxLength * 100);
        } else if (isPaused()) {
            return (int)((float)mPlayer.getCurrentPosition() / mPlayer.getDuration() * 100);
        }
        return 0;
    }

    private void fireOnSeekCompleteListener(final MediaPlayer mp) {

        if (mSeekCompletedListener != null) {

            mSeekCompletedListener.onSeekComplete(mp);
        }
    }

    private void fireCompletedListener(final MediaPlayer mp) {

        if (mOnCompleteListener != null) {

            mOnCompleteListener.onCompletion(mp);
        }
    }

    private void fireErrorListener(final Error error) {

        if (mErrorListener != null) {

            mErrorListener.onError(error);
        }
    }

    private void fireProgressUpdatedListener(final int progress, final long currentMs, final long totalMs) {

        // Stop recording once the maximum duration is reached
        if (currentMs >= totalMs && isRecording()) {

            stopRecording();
            fireCompletedListener(mPlayer);
        }

        if (mProgressUpdateListener != null) {

            mProgressUpdateListener.onProgressUpdated(progress, currentMs, totalMs);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {}

    public void setSeekCompletedListener(@Nullable final OnSeekCompleteListener listener) {

        mSeekCompletedListener = listener;
    }

    public void setOnCompleteListener(@Nullable final OnCompletionListener listener) {

        mOnCompleteListener = listener;
    }

    public void setProgressUpdateListener(@Nullable final ProgressUpdateListener listener) {

        mProgressUpdateListener = listener;
    }
}
