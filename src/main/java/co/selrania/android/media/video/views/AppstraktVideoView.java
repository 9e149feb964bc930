/*
 * Wraps the platform VideoView so that an optional listener hears about every start and pause call
 * on the view, after the superclass has handled it.
 */
package co.selrania.android.media.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import androidx.annotation.Nullable;

public class AppstraktVideoView extends VideoView {
    public interface PlayPauseListener {
        void onStart();
        void onPause();
    }

    /**
     * Null means no callbacks. It is set or cleared only through setPlayPauseListener.
     */
    @Nullable
    private PlayPauseListener mPlayPauseListener;

    public AppstraktVideoView(Context context) {
        super(context);
    }

    public AppstraktVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppstraktVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayPauseListener(@Nullable PlayPauseListener playPauseListener) {
        mPlayPauseListener = playPauseListener;
    }

    @Override
    public void start() {
        super.start();
        // Runs after super.start(), on the caller's thread, on every call, including when playback
        // is already running.
        if(mPlayPauseListener!= null)
            mPlayPauseListener.onStart();
    }

    @Override
    public void pause() {
        super.pause();
        // Same pattern as start: the callback follows super.pause() on every call, whatever the
        // prior playback state.
        if(mPlayPauseListener!= null)
            mPlayPauseListener.onPause();
    }
}
