/*
 * Base player widget that shows the current track, its progress and the play, pause, previous,
 * next and more buttons. Subclasses supply the layout, which init adds; onFinishInflate then looks
 * up the child views and wires every click to onClick. A presenter drives it through
 * MusicPlayerControls: bind sets the track and visibility, setDuration and setProgress update the
 * scrubber and time labels, and showPlaying swaps the play and pause buttons. Button clicks log an
 * analytics event for the screen found at init, then call the EventsListener.
 */
package com.briterio.musicplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.utils.network.ConnectivityUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.util.StyleUtil;
import com.briterio.base.view.BriterioSnackbar;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public abstract class BasePlayerView extends FrameLayout implements View.OnClickListener, MusicPlayerControls {

    ImageView btnPlay;
    ImageView btnPause;
    ImageView btnPrev;
    ImageView btnNext;
    ImageView btnMore;
    ImageView imgIcon;
    ImageView imgBackground;

    View container;

    TextView txtArtist;
    TextView txtSong;
    TextView txtProgress;
    protected TextView txtDuration;

    protected SeekBar scrubber;

    LinearLayout playerLinear;

    /**
     * Starts at -1 so the setProgress(0) made on attach is never skipped as unchanged.
     */
    private long progress = -1;
    /**
     * Starts at 1 so a first duration of 0 still updates the scrubber and label.
     */
    private int duration = 1;
    @Nullable
    private EventsListener mListener;
    /**
     * False while the user drags the scrubber, so playback updates do not move the thumb under
     * their finger.
     */
    private boolean mShouldHandleScrubberUpdates = true;

    private MusicTrack mCurrentTrack;
    private TrackListener mTrackListener;

    private SharedPreferences mPreferences;
    private String mTrackingClass;

    public BasePlayerView(@NonNull Context context) {
        super(context);
        init(context, null);
        // With this constructor nothing inflates the view from XML, so onFinishInflate is called
        // here to look up the child views and wire the listeners.
        onFinishInflate();
    }

    public BasePlayerView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        mPreferences = getContext().getSharedPreferences("music_settings", Context.MODE_PRIVATE);
        addView(getPlayerLayout());

        // The host screen is guessed from the Context class name, checked in this order, so a name
        // with both "feed" and "artist" gives "newsfeed"; a name with none of the words gives
        // "profile".
        final String className = getContext().getClass().getName().toLowerCase();
        if (className.contains("feed")) {
            mTrackingClass = "newsfeed";
        } else if (className.contains("radio")) {
            mTrackingClass = "playlist";
        } else if (className.contains("artist")) {
            mTrackingClass = "bio";
        } else {
            mTrackingClass = "profile";
        }
    }

    @NonNull
    protected abstract View getPlayerLayout();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        container = ButterKnife.findById(this, R.id.music_container);

        txtArtist = ButterKnife.findById(this, R.id.txt_artist);
        txtSong = ButterKnife.findById(this, R.id.txt_song);

        btnMore = ButterKnife.findById(this, R.id.btn_more);

        txtProgress = ButterKnife.findById(this, R.id.txt_progress);
        txtDuration = ButterKnife.findById(this, R.id.txt_duration);
        scrubber = ButterKnife.findById(this, R.id.music_scrubber);

        btnPlay = ButterKnife.findById(this, R.id.btn_play);
        btnPause = ButterKnife.findById(this, R.id.btn_pause);

        btnPrev = ButterKnife.findById(this, R.id.btn_prev);
        btnNext = ButterKnife.findById(this, R.id.btn_next);

        imgIcon = ButterKnife.findById(this, R.id.player_icon);
        imgBackground = ButterKnife.findById(this, R.id.player_background);

        // Only the end of a drag seeks, using the scrubber value, which is in the same
        // milliseconds as setProgress and setDuration.
        scrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mShouldHandleScrubberUpdates = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mShouldHandleScrubberUpdates = true;
                if (mListener != null)
                    mListener.seekTo(seekBar.getProgress());
            }
        });

        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        setOnClickListener(this);

        // Hidden until bind receives a non-null track.
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setProgress(0);
    }

    @Override
    public void setEventsListener(@Nullable EventsListener listener) {
        mListener = listener;
    }

    public void setTrackListener(TrackListener trackListener) {
        mTrackListener = trackListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the widget itself are registered only to consume them and do nothing.
        if (v == BasePlayerView.this)
            return;

        if (mListener == null)
            return;

        // The more button needs no network, and without a current track it does nothing.
        if (v == btnMore) {
            if (mCurrentTrack != null) {
                Bundle params = new Bundle();
                params.putString("artistId", mCurrentTrack.artist_spotify_id);
                params.putString("trackId", mCurrentTrack.track_uri);
                params.putString("trackName", mCurrentTrack.title);
                params.putString("artistName", mCurrentTrack.artist_name);
                params.putString("trackingClass", mTrackingClass);

                // The playlist flag ends as 0 for newsfeed and playlist, 1 for profile, and -1 for
                // bio, where the second check overwrites the 1 set by the else branch.
                if (("newsfeed".equals(mTrackingClass))
                        || ("playlist".equals(mTrackingClass)))
                    params.putInt("createPlaylist", 0);
                else
                    params.putInt("createPlaylist", 1);
                if ("bio".equals(mTrackingClass))
                    params.putInt("createPlaylist", -1);

                CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.musicplayer", "musicmoredialog", (ViewGroup) btnMore.getParent(), params);
            }

            return;
        }

        // Playback buttons need a connection; without one a snackbar is shown and neither
        // analytics nor the listener is called.
        if (!ConnectivityUtils.hasNetworkConnection(getContext())) {
            BriterioSnackbar.showInternetSnackBar(this);
            return;
        }

        if (v == btnPlay) {
            trackMusicplayerPlay();
            mListener.onPlay();
        } else if (v == btnPause) {
            trackMusicplayerPause();
            mListener.onPause();
        } else if (v == btnPrev) {
            trackMusicplayerPrevious();
            mListener.onPrev();
        } else if (v == btnNext) {
            trackMusicplayerNext();
            mListener.onNext();
        }
    }

    private void trackMusicplayerPlay() {
        final BriterioAnalytics.MusicplayerPlayScreenName screen;
        // The default label falls through to the newsfeed case, so a value that is not one of the
        // four names is logged as the news feed.
        switch (mTrackingClass) {
            default:
            case "newsfeed":
                screen = BriterioAnalytics.MusicplayerPlayScreenName.NEWSFEED;
                break;
            case "profile":
                screen = BriterioAnalytics.MusicplayerPlayScreenName.FAVOURITES;
                break;
            case "bio":
                screen = BriterioAnalytics.MusicplayerPlayScreenName.ARTIST_DETAIL;
                break;
            case "playlist":
                screen = BriterioAnalytics.MusicplayerPlayScreenName.PLAYLIST;
                break;
        }

        if (mCurrentTrack != null)
            Analytics.getAnalytics().trackMusicplayerPlay(screen, mCurrentTrack.artist_name, mCurrentTrack.title);
    }

    private void trackMusicplayerPause() {
        final BriterioAnalytics.MusicplayerTrackStopScreenName screen;
        switch (mTrackingClass) {
            default:
            case "newsfeed":
                screen = BriterioAnalytics.MusicplayerTrackStopScreenName.NEWSFEED;
                break;
            case "profile":
                screen = BriterioAnalytics.MusicplayerTrackStopScreenName.FAVOURITES;
                break;
            case "bio":
                screen = BriterioAnalytics.MusicplayerTrackStopScreenName.ARTIST_DETAIL;
                break;
            case "playlist":
                screen = BriterioAnalytics.MusicplayerTrackStopScreenName.PLAYLIST;
                break;
        }

        // Seconds played come from the static start time in the service, for example a start
        // 95,400 ms ago gives 95. Clearing it to 0 stops a second pause from logging again until
        // the time is set above zero once more.
        if (mCurrentTrack != null && MusicPlayerService.sPlaybackStartedTimestamp > 0) {
            int timePlayed = (int) ((System.currentTimeMillis() - MusicPlayerService.sPlaybackStartedTimestamp) / 1000);
            Analytics.getAnalytics().trackMusicplayerTrackStop(screen, mCurrentTrack.artist_name, mCurrentTrack.title, timePlayed);
            MusicPlayerService.sPlaybackStartedTimestamp = 0;
        }
    }

    private void trackMusicplayerNext() {
        final BriterioAnalytics.MusicplayerNextScreenName screen;
        switch (mTrackingClass) {
            default:
            case "newsfeed":
                screen = BriterioAnalytics.MusicplayerNextScreenName.NEWSFEED;
                break;
            case "profile":
                screen = BriterioAnalytics.MusicplayerNextScreenName.FAVOURITES;
                break;
            case "bio":
                screen = BriterioAnalytics.MusicplayerNextScreenName.ARTIST_DETAIL;
                break;
            case "playlist":
                screen = BriterioAnalytics.MusicplayerNextScreenName.PLAYLIST;
                break;
        }

        if (mCurrentTrack != null)
            Analytics.getAnalytics().trackMusicplayerNext(screen, mCurrentTrack.artist_name, mCurrentTrack.title);
    }

    private void trackMusicplayerPrevious() {
        final BriterioAnalytics.MusicplayerPreviousScreenName screen;
        switch (mTrackingClass) {
            default:
            case "newsfeed":
                screen = BriterioAnalytics.MusicplayerPreviousScreenName.NEWSFEED;
                break;
            case "profile":
                screen = BriterioAnalytics.MusicplayerPreviousScreenName.FAVOURITES;
                break;
            case "bio":
                screen = BriterioAnalytics.MusicplayerPreviousScreenName.ARTIST_DETAIL;
                break;
            case "playlist":
                screen = BriterioAnalytics.MusicplayerPreviousScreenName.PLAYLIST;
                break;
        }

        if (mCurrentTrack != null)
            Analytics.getAnalytics().trackMusicplayerPrevious(screen, mCurrentTrack.artist_name, mCurrentTrack.title);
    }

    /**
     * The track listener hears every call, including null and unchanged tracks, while the labels,
     * images and styles are only redone when the track differs.
     */
    @Override
    public void bind(@Nullable MusicTrack track) {

        // Return if nothing has changed, but make sure to run the listener
        if (track != null && Objects.equals(mCurrentTrack, track)) {
            if (mTrackListener != null)
                mTrackListener.onTrackChanged(track);

            return;
        }

        if (mTrackListener != null)
            mTrackListener.onTrackChanged(track);

        if (track != null) {

            // Null fields leave the previous track's text in place.
            if (track.artist_name != null)
                txtArtist.setText(track.artist_name);

            if (track.title != null)
                txtSong.setText(track.title);

            if (track.backgroundImage != null && track.backgroundImage.length() != 0)
                setBackgroundImage(track.backgroundImage);

            if (track.playerIcoImage != null && track.playerIcoImage.length() != 0)
                setPlayerIcon(track.playerIcoImage);

            applyStylesForStreamingService(track.streaming_service);

            setVisibility(View.VISIBLE);
        } else {
            txtArtist.setText("");
            txtSong.setText("");
            setProgress(0);
            setVisibility(View.GONE);
        }

        // Stored after the updates so the equality check above compares against the track last
        // shown.
        mCurrentTrack = track;
    }

    /**
     * Only "stream", "spotify" and "deezer" pick a style; any other value, or a missing button,
     * leaves the tint unchanged.
     */
    private void applyStylesForStreamingService(String streamingService) {
        if (streamingService == null)
            return;

        Integer styleId = null;

        switch (streamingService) {
            case "stream":
                styleId = R.style.stream_player_btn_tint;
                break;
            case "spotify":
                styleId = R.style.spotify_player_btn_tint;
                break;
            case "deezer":
                styleId = R.style.deezer_player_btn_tint;
                break;
        }

        if (styleId == null || btnPlay == null || btnPause == null || btnNext == null || btnPrev == null || btnMore == null) {
            return;
        }

        // The same colour tints all five control buttons.
        final int color = StyleUtil.getColorFromStyle(getContext(), styleId, android.R.attr.background, 0xffffffff);

        btnPlay.setColorFilter(color);
        btnPause.setColorFilter(color);
        btnNext.setColorFilter(color);
        btnPrev.setColorFilter(color);
        btnMore.setColorFilter(color);
    }

    /**
     * INVISIBLE rather than GONE keeps the container's space in the layout.
     */
    public void setHasData(boolean hasData) {
        container.setVisibility(hasData ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setDuration(int duration) {
        // Repeated values skip the scrubber and label updates.
        if (this.duration == duration)
            return;

        this.duration = duration;
        scrubber.setMax(duration);
        txtDuration.setText(formatProgress(duration));
    }

    @Override
    public void showPlaying(boolean playing) {
        if (playing) {
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
        } else {
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
        }
    }

    /**
     * Takes milliseconds; the label always follows, while the scrubber only moves when no drag is
     * in progress.
     */
    @Override
    public void setProgress(int progress) {
        if (this.progress == progress)
            return;

        txtProgress.setText(formatProgress(progress));

        if (mShouldHandleScrubberUpdates)
            setScrubberProgress(progress);

        // After more than 5 seconds of playback the popup check runs, and the flag is cleared
        // before the login check, so it runs at most once per preferences file, and a logged-in
        // user never sees the popup later.
        if (progress > 5 * 1000) {
            if (mPreferences.getBoolean("shouldShowMusicPopup", true)) {
                mPreferences.edit().putBoolean("shouldShowMusicPopup", false).apply();
                IModule module = CoreApp.from(getContext()).getModuleFeature("com.briterio.musicplayer", IModule.class);
                Boolean b = (Boolean) module.getData(getContext(), "musicloginstatus");
                // A missing login value counts as not logged in.
                boolean isLoggedIn = b != null && b.booleanValue();
                if (!isLoggedIn) {
                    Bundle params = new Bundle();
                    if (mCurrentTrack != null) {
                        String trackId = mCurrentTrack.track_uri;
                        params.putString("trackId", trackId);
                    }
                    CoreApp.from(getContext()).getWidget(getContext(), "com.briterio.musicplayer", "musicpopup", null, params);
                }
            }
        }

        // Recorded last so the duplicate check at the top sees the value just shown.
        this.progress = progress;
    }

    private void setScrubberProgress(int progress) {
        scrubber.setProgress(progress);
    }

    @SuppressLint("DefaultLocale")
    private String formatProgress(int progress) {
        progress = progress / 1000;

        String time = "";

        int hours = progress / 3600;
        if (hours >= 1) {
            time += String.format("%02d", hours) + ":";
        }

        progress = progress % 3600;

        time += String.format("%02d", progress / 60) + ":" + String.format("%02d", progress % 60);

        return time;
    }

    private void setPlayerIcon(String src) {
        if (src != null && imgIcon != null) {
            imgIcon.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(src).into(imgIcon);
        }
    }

    private void setBackgroundImage(String src) {
        if (src != null && imgBackground != null && container != null) {
            Picasso.with(getContext()).load(src).into(imgBackground);

            // The container height is only known after layout, so a one-shot listener removes
            // itself and then sizes the background to match it, once for each call.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    imgBackground.getLayoutParams().height = container.getHeight();
                }
            });
        }
    }

    /**
     * Lets a host follow every bind call, including null tracks.
     */
    public interface TrackListener {

        void onTrackChanged(MusicTrack track);
    }

    /**
     * Each subclass supplies its own category name.
     */
    public abstract String getAnalyticsCategory();
}
