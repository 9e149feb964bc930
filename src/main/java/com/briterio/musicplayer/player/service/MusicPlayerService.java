/*
 * Runs as an Android started service that holds one MusicPlayer implementation and turns command
 * intents into playback of a playlist of MusicTrack items. onStartCommand dispatches on the intent
 * action to handlers, which update the playlist fields and call onPlay, onPause, onNext or onPrev;
 * the player reports back through the MusicPlayerImplEvents callbacks, such as completion, stop
 * and denied playback. checkMusicPlayerImpl and switchMusicPlayer choose between premium, preview
 * and stream players from module login and premium status, and re-select the current track on
 * every switch. Each state change ends in sendPlaybackStateEvent, audio focus is held only while
 * playing, and a static timestamp times playback for analytics.
 */
package com.briterio.musicplayer.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.MusicPlayerFactory;
import com.briterio.musicplayer.MusicPlayerFactoryInterface;
import com.briterio.musicplayer.MusicPlayerStreamFactory;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.musicplayer.player.impl.PreviewMusicPlayerImpl;
import com.briterio.musicplayer.streaming.impl.StreamMusicPlayerImpl;
import com.briterio.musicplayer.view.MusicPlayerNotification;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class MusicPlayerService extends Service implements MusicPlayerImplEvents, AudioManager.OnAudioFocusChangeListener {

    /**
     * Identifies the loaded playlist; an intent with a different id replaces mData and resets the
     * flags, and while it is null sendPlaybackStateEvent reports nothing.
     */
    private String mDataId;
    private MusicTrack[] mData;
    /**
     * Index into mData; selectTrackWithIndex keeps it within 0 to length-1, or sets it to 0 when
     * there is no data.
     */
    private int mCurrentTrackIndex = 0;
    /**
     * Last progress in milliseconds from the player's progress callback; it is added to both
     * tracking counters and reset to 0 when a track is selected.
     */
    private int mCurrentTrackProgress = 0;
    private int mCurrentTrackDuration = 0;
    /**
     * Set by onNext and onPrev so the new track keeps playing if the old one was playing; onPlay
     * and onPause clear it.
     */
    private boolean mWasPlaying = false;
    /**
     * Together with mPaused this gives the reported StreamState: playing wins, then paused, else
     * None.
     */
    private boolean mPlaying = false;
    private boolean mPaused = false;
    /**
     * Set by switchMusicPlayer from the new player's type; while true the no-argument
     * checkMusicPlayerImpl leaves the player alone.
     */
    private boolean isStreamPlayerActive = false;
    /**
     * Cleared by onPlaybackDenied and never set again here, so after a denial checkMusicPlayerImpl
     * creates neither a premium nor a preview player.
     */
    private boolean mPremiumPlayerCreationAllowed = true;

    /**
     * Sum of mCurrentTrackProgress over each track left through selectTrackWithIndex, in
     * milliseconds.
     */
    private int mTrackingPlayerProgress = 0;

    private int mTrackingOverallProgress = 0;

    private MusicPlayer mMusicPlayer;

    private AudioFocusRequest mAudioFocusRequest;

    private MusicPlayerNotification mNotification;
    /**
     * Created in onCreate, so its runnables run on the thread that created the service.
     */
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotification = new MusicPlayerNotification(this);
        // mData is still null here, so the track selection inside switchMusicPlayer only resets
        // the index, progress and duration to 0.
        checkMusicPlayerImpl();
        mHandler = new Handler();
        // With mDataId still null, sendPlaybackStateEvent sends nothing, so this reports no state
        // at start.
        onBroadcastIntent();
    }

    private void checkMusicPlayerImpl() {
        // Don't check if we need to switch to another player impl if a stream player is active.
        if(isStreamPlayerActive) {
            return;
        }
        checkMusicPlayerImpl(false);
    }

    /**
     * @param force If true, we will force a switch of the music player implementation.
     */
    private void checkMusicPlayerImpl(boolean force) {
        if(mMusicPlayer != null
                && isPremiumPlayer(mMusicPlayer)) {
            // We're already running the premium player so there's no need to check further
            return;
        }

        if(mPlaying
                && !isPremiumPlayer(mMusicPlayer)
                && !isStreamingPlayer(mMusicPlayer)) {
            // While a preview is playing, don't switch to another player

            return;
        }

        if(!mPremiumPlayerCreationAllowed) {
            return;
        }

        // Create a premium player (if there's a premium music module available)
        MusicPlayer premiumPlayer = newPremiumPlayer();

        // If we don't have a premium player AND no other player has been created
        // yet OR a switch is forced, create a preview player.
        if(premiumPlayer == null
                && (mMusicPlayer == null || force)) {

            premiumPlayer = new PreviewMusicPlayerImpl();
        }


        switchMusicPlayer(premiumPlayer);
    }

    /**
     * Ignores null and players of the same class as the current one. Otherwise the old player is
     * detached and destroyed, and the new one is attached and created.
     */
    private void switchMusicPlayer(MusicPlayer musicPlayer) {
        if(musicPlayer == null) {
            return;
        }

        if(mMusicPlayer != null
                && musicPlayer.getClass().equals(mMusicPlayer.getClass())) {

            // There's already a music player impl of the new type, so there's no need to switch
            return;
        }

        if(mMusicPlayer != null) {
            // Detached before destroy, so this service no longer acts on the old player's events.
            mMusicPlayer.setEventListener(null);
            mMusicPlayer.destroy();
        }

        // Kept in step with the player type so the no-argument checkMusicPlayerImpl knows a stream
        // player is running.
        isStreamPlayerActive = (musicPlayer instanceof StreamMusicPlayerImpl);
        mMusicPlayer = musicPlayer;
        mMusicPlayer.setEventListener(this);
        mMusicPlayer.create(this);

        // Re-selects the current index on the new player so the duration is read from it and the
        // track is announced again.
        selectTrackWithIndex(mCurrentTrackIndex);
        sendPlaybackStateEvent();

        onPlayerChanged();
    }

    /**
     * Dispatches on the action string. A null intent or an unknown action goes to the superclass
     * result; kill and logout return START_NOT_STICKY, and every other handled action returns
     * START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        if ("com.briterio.command.prepare".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PREPARE_PLAYER");

            boolean isStream = MusicPlayerCommands.getIsStream(intent);

            // A true flag asks for a stream player; false may replace a stream player with a
            // premium or preview player.
            onPreparePlayer(isStream);
        }
        else if ("com.briterio.command.play".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PLAY");
            logData(intent);
            logDataId(intent);
            logTrackIndex(intent);

            onPlayIntent(MusicPlayerCommands.getData(intent),
                    MusicPlayerCommands.getDataId(intent),
                    MusicPlayerCommands.getTrackIndex(intent));
        }
        else if ("com.briterio.command.seek".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_SEEK");

            onSeekIntent(MusicPlayerCommands.getSeekData(intent));
        }
        else if ("com.briterio.command.pause".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PAUSE");
            onPauseIntent();
        }
        else if ("com.briterio.command.next".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_NEXT");
            logData(intent);
            logDataId(intent);
            onNextIntent(MusicPlayerCommands.getData(intent),
                    MusicPlayerCommands.getDataId(intent));
        }
        else if ("com.briterio.command.prev".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_PREV");
            logData(intent);
            logDataId(intent);
            onPrevIntent(MusicPlayerCommands.getData(intent),
                    MusicPlayerCommands.getDataId(intent));
        }
        else if ("com.briterio.command.stop".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_STOP");
            onStopIntent();
        }
        else if ("com.briterio.command.broadcast".equals(action)) {
            // Re-checks the player first, so a premium player can replace a preview before the
            // state is reported.
            checkMusicPlayerImpl();
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_BROADCAST");
            onBroadcastIntent();
        }
        else if ("com.briterio.command.update".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_UPDATEDATA");
            logData(intent);
            logDataId(intent);
            onUpdateDataIntent(MusicPlayerCommands.getData(intent),
                    MusicPlayerCommands.getDataId(intent));
        }
        else if ("com.briterio.command.kill".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_KILL");
            onKillIntent();
            // The service stops itself in onKillIntent, and START_NOT_STICKY keeps the system from
            // restarting it.
            return START_NOT_STICKY;
        }
        else if("com.briterio.command.logout_spotify".equals(action)) {
            ServiceProvider.get(LoggingService.class).log(this, "onStartCommand - MusicPlayerCommands.ACTION_LOGOUT_SPOTIFY");
            onLogoutIntent();
            return START_NOT_STICKY;
        }
        else {
            return super.onStartCommand(intent, flags, startId);
        }
        return START_STICKY;
    }

    /**
     * Passes the logout action string to the current player, which decides how to handle it.
     */
    private void onLogoutIntent() {
        mMusicPlayer.handleSpecialEvent("com.briterio.command.logout_spotify");
    }

    /**
     * The seek value is in milliseconds and goes to the player unchanged.
     */
    private void onSeekIntent(int milliseconds) {
        mMusicPlayer.seekTo(milliseconds);
    }

    private void logData(Intent intent) {
        ServiceProvider.get(LoggingService.class).log(this, MusicPlayerCommands.getData(intent));
    }

    private void logDataId(Intent intent) {
        ServiceProvider.get(LoggingService.class).log(this, MusicPlayerCommands.getDataId(intent));
    }

    private void logTrackIndex(Intent intent) {
        ServiceProvider.get(LoggingService.class).log(this, "index:" + MusicPlayerCommands.getTrackIndex(intent));
    }

    private void onPlayerChanged() {

    }

    /**
     * Derives the state from the flags, writes the player's duration into the current track object
     * in mData, then asks the player for progress. The callback stores the progress and sends it
     * in whole seconds, for example 83500 ms becomes 83. The state and track are captured when
     * this method is called, not when the callback runs.
     */
    private void sendPlaybackStateEvent() {
        final StreamState streamState = mPlaying ? StreamState.Playing : (mPaused ? StreamState.Paused : StreamState.None);
        MusicTrack tempTrack = null;

        if (mData != null && mData.length > mCurrentTrackIndex && mCurrentTrackIndex >= 0) {
            tempTrack = mData[mCurrentTrackIndex];
            tempTrack.duration = mMusicPlayer.getDuration(tempTrack);
        }
        final MusicTrack currentTrack = tempTrack;

        if (mDataId != null) {
            mMusicPlayer.getProgress(new MusicPlayer.OnProgressUpdate() {
                @Override
                public void onProgressUpdate(int progress) {
                    mCurrentTrackProgress = progress;
                    int progressSeconds = progress / 1000;
                    MusicPlayerEvents.sendPlayerState(MusicPlayerService.this, mDataId,
                            streamState, progressSeconds, currentTrack);
                }
            });
        }
    }

    private void onDataIdChanged() {

    }

    /**
     * For stream requests, asks the app's module for a stream factory and switches to its player;
     * if no module provides one, nothing changes. For non-stream requests, forces a re-check only
     * when a stream player is active, so it is replaced by a premium or preview player.
     */
    private void onPreparePlayer(boolean stream) {
        if(stream) {
            if(!isStreamingPlayer(mMusicPlayer)) {
                // If we're not already streaming, try to create a stream player. It's possible
                // that no music module supporting streams is present within the app, in which
                // case nothing will happen.
                MusicPlayerFactoryInterface factory = CoreApp
                        .from(MusicPlayerService.this)
                        .getModuleFeature("com.briterio.musicplayer",
                                MusicPlayerStreamFactory.class);
                if (factory != null) {
                    switchMusicPlayer(factory.getMusicPlayer(MusicPlayerService.this));
                }
            }
        }
        else {
            checkMusicPlayerImpl(isStreamingPlayer(mMusicPlayer));
        }
    }

    /**
     * Switches the player type to suit the data, loads a new playlist when the id differs, selects
     * the track and starts playback. A trackIndex of -1 keeps the current track.
     */
    private void onPlayIntent(@Nullable MusicTrack[] data, @Nullable String dataId, int trackIndex) {

        // Stream data means exactly one track whose streaming_service is "stream". A longer list
        // whose first track is "stream" matches neither branch below, so the player is left as it
        // is.
        boolean streamData = (data != null)
                && (data.length == 1)
                && (Objects.equals(data[0].streaming_service, "stream"));

        if(streamData) {
            // Stream content requested -> prepare streaming player
            onPreparePlayer(true);
        }
        else if(data != null && data.length > 0 && !Objects.equals(data[0].streaming_service, "stream")) {
            // No stream content, replace streaming player with non-stream player
            onPreparePlayer(false);
        }

        // Same id with new data is ignored here; onUpdateDataIntent handles that. A trackIndex of
        // -1 is clamped to 0 by selectTrackWithIndex.
        if (data != null && !TextUtils.equals(mDataId, dataId)) {
            mData = data;
            onDataIdChanged();

            mDataId = dataId;
            mPlaying = false;
            mPaused = false;
            selectTrackWithIndex(trackIndex);
            sendPlaybackStateEvent();
        }

        if (trackIndex != -1) {
            if (mCurrentTrackIndex != trackIndex) {
                // Clearing mPaused makes onPlay start the newly selected track instead of resuming
                // the old one.
                mPaused = false;
                selectTrackWithIndex(trackIndex);
            }
        }
        else {
            announceTrack();
        }
        onPlay();
    }

    private void onPauseIntent() {
        onPause();
    }

    /**
     * Loads the new playlist when the id differs, without selecting a track; onNext then moves on
     * from the current index within that playlist.
     */
    private void onNextIntent(@Nullable MusicTrack[] data, @Nullable String dataId) {
        if (data != null && !TextUtils.equals(mDataId, dataId)) {
            mData = data;
            onDataIdChanged();

            mDataId = dataId;
            mPlaying = false;
            mPaused = false;
        }
        onNext();
        sendPlaybackStateEvent();
    }

    private void onPrevIntent(@Nullable MusicTrack[] data, @Nullable String dataId) {
        if (data != null && !TextUtils.equals(mDataId, dataId)) {
            mData = data;
            onDataIdChanged();

            mDataId = dataId;
            mPlaying = false;
            mPaused = false;
        }
        onPrev();
        sendPlaybackStateEvent();
    }

    /**
     * Destroys and recreates the player, which drops the position, and clears both flags. Both the
     * noisy-audio receiver and permanent focus loss route here.
     */
    private void onStopIntent() {
        mMusicPlayer.destroy();
        mMusicPlayer.create(this);
        mPlaying = false;
        mPaused = false;
        sendPlaybackStateEvent();
    }

    /**
     * State is sent before the playlist is cleared, so the last report still carries the current
     * track; stopSelf then leads to onDestroy.
     */
    private void onKillIntent() {

        mMusicPlayer.destroy();
        sendPlaybackStateEvent();

        mData = null;
        mDataId = null;
        mCurrentTrackIndex = 0;
        stopSelf();
    }

    private void onBroadcastIntent() {
        sendPlaybackStateEvent();
        announceTrack();
    }

    private void announceTrack() {
        sendPlaybackStateEvent();
    }

    /**
     * Accepts new data only for the loaded playlist id. While playing, only the array is swapped,
     * so the index is not re-clamped until the next selection, and getCurrentTrack returns null if
     * the index is now out of range.
     */
    private void onUpdateDataIntent(MusicTrack[] data, String dataId) {
        if (!TextUtils.equals(mDataId, dataId)) {
            return;
        }

        mData = data;

        if (!mPlaying) {
            selectTrackWithIndex(mCurrentTrackIndex);
            sendPlaybackStateEvent();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients drive the service with startService intents only.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (mMusicPlayer != null) {
            mMusicPlayer.destroy();
        }
        if (mNotification != null) {
            mNotification.destroy();
        }
        releaseAudioFocus();
        super.onDestroy();
    }

    /**
     * Records whether playback should continue before pausing, then steps back one track. At index
     * 0 the clamp keeps index 0, so the first track restarts if it was playing.
     */
    public void onPrev() {
        boolean toPlay = mWasPlaying || mPlaying;
        checkMusicPlayerImpl();
        trackTrackStop();
        mHandler.removeCallbacks(mPlayTrackRunnable);
        mMusicPlayer.pause();
        selectPrevTrack();
        mWasPlaying = toPlay;

        if (mWasPlaying) {
            mPaused = false;
            onPlay();
        }
        else {
            mPlaying = false;
            mPaused = false;
            sendPlaybackStateEvent();
        }
    }

    /**
     * Same as onPrev but steps forward; at the last track the index stays the same and that track
     * restarts if it was playing.
     */
    public void onNext() {
        boolean toPlay = mWasPlaying || mPlaying;
        checkMusicPlayerImpl();
        trackTrackStop();
        mHandler.removeCallbacks(mPlayTrackRunnable);
        mMusicPlayer.pause();
        selectNextTrack();
        mWasPlaying = toPlay;

        if (mWasPlaying) {
            mPaused = false;
            onPlay();
        }
        else {
            mPlaying = false;
            mPaused = false;
            sendPlaybackStateEvent();
        }
    }

    /**
     * Closes analytics timing for the previous play and cancels any pending play. It then either
     * resumes the paused player or plays the current track. With no data it returns before
     * changing any flag.
     */
    public void onPlay() {
        trackTrackStop();
        mHandler.removeCallbacks(mPlayTrackRunnable);
        mWasPlaying = false;

        if (mData == null || mData.length == 0) {
            return;
        }

        if (mPaused) {
            mMusicPlayer.resume();
        }
        else {
            MusicTrack currentTrack = getCurrentTrack();
            if (currentTrack == null) {
                // Pauses when the index no longer points into mData, yet the flags below still
                // report Playing.
                mMusicPlayer.pause();
            }
            else {
                mMusicPlayer.play(currentTrack);

                // mPlaying is still the value from before this call, so a track-start event is
                // sent only when playback moves from one track to another while playing.
                if (mPlaying) {
                    Analytics.getAnalytics().trackMusicplayerTrackStart(BriterioAnalytics.MusicplayerTrackStartScreenName.NEWSFEED,
                            currentTrack.artist_name, currentTrack.title);
                }
            }
        }

        mPlaying = true;
        mPaused  = false;
        requestAudioFocus();
        sendPlaybackStateEvent();

        // trackTrackStop above always resets the timestamp to 0, so each call that gets this far
        // starts a new timing.
        if (sPlaybackStartedTimestamp <= 0) {
            sPlaybackStartedTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Marks the player as paused so the next onPlay resumes the track, then gives up audio focus.
     */
    public void onPause() {
        trackTrackStop();
        mHandler.removeCallbacks(mPlayTrackRunnable);
        mPaused   = true;
        mPlaying  = false;
        mWasPlaying = false;
        mMusicPlayer.pause();
        releaseAudioFocus();
        sendPlaybackStateEvent();
    }

    /**
     * Reports how long the current track played in whole seconds, for example 12500 ms becomes 12,
     * and then resets the timestamp even when nothing was reported.
     */
    private void trackTrackStop() {
        MusicTrack currentTrack = getCurrentTrack();
        if(currentTrack != null && sPlaybackStartedTimestamp > 0) {
            long duration = System.currentTimeMillis() - sPlaybackStartedTimestamp;
            int durationSeconds = (int) (duration / 1000);
            Analytics.getAnalytics().trackMusicplayerTrackStop(BriterioAnalytics.MusicplayerTrackStopScreenName.NEWSFEED,
                    currentTrack.artist_name, currentTrack.title, durationSeconds);
        }
        sPlaybackStartedTimestamp = 0;
    }

    /**
     * Clamps the index, for example 7 becomes 4 and -1 becomes 0 with five tracks. The image
     * preload uses the unclamped index, so it runs only when index+1 is inside the array. The old
     * track's progress goes into the tracking counters before the new duration is read.
     */
    private void selectTrackWithIndex(int index) {
        if (mData == null || mData.length == 0) {
            mCurrentTrackIndex = 0;
            mCurrentTrackProgress = 0;
            mCurrentTrackDuration = 0;
        }
        else {
            mCurrentTrackIndex = Math.max(0, Math.min(mData.length - 1, index));

            //preload next track image
            if (index >= 0 && (index + 1) < mData.length) {
                Picasso.with(this).load(mData[index + 1].image_url).fetch();
            }

            mTrackingPlayerProgress += mCurrentTrackProgress;
            mTrackingOverallProgress += mCurrentTrackProgress;
            mCurrentTrackProgress = 0;
            mCurrentTrackDuration = mMusicPlayer.getDuration(mData[mCurrentTrackIndex]);

            announceTrack();
        }
    }

    /**
     * Returns true only when the index really moved back, which means false at the first track.
     */
    private boolean selectPrevTrack() {
        int oldIndex = mCurrentTrackIndex;
        selectTrackWithIndex(mCurrentTrackIndex - 1);
        return oldIndex > mCurrentTrackIndex;
    }

    /**
     * Returns false at the last track, which onCompletedPlaying uses to stop instead of playing
     * on.
     */
    private boolean selectNextTrack() {
        int oldIndex = mCurrentTrackIndex;
        selectTrackWithIndex(mCurrentTrackIndex + 1);
        return oldIndex < mCurrentTrackIndex;
    }

    @Nullable
    private MusicTrack getCurrentTrack() {
        return mData != null && mCurrentTrackIndex >= 0 && mCurrentTrackIndex < mData.length
                ? mData[mCurrentTrackIndex] : null;
    }

    /**
     * Reposts itself every 250 ms to report progress. An IllegalStateException skips the repost,
     * which ends the loop.
     */
    private Runnable mProgressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                sendPlaybackStateEvent();
                mHandler.postDelayed(this, 250);
            }
            catch (IllegalStateException ex) {
            }
        }
    };

    /**
     * Runs onPlay when posted; each transport method removes any pending post before changing
     * tracks.
     */
    private Runnable mPlayTrackRunnable = new Runnable() {
        @Override
        public void run() {
            onPlay();
        }
    };

    @Override
    public void onStartPlaying() {
        // Starts the 250 ms progress loop; onStopPlaying and onCompletedPlaying remove it.
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void onStopPlaying() {
        mHandler.removeCallbacks(mProgressRunnable);
        // Stopping is recorded as a pause, so a later onPlay resumes the player rather than
        // restarting the track.
        mPaused = true;
        mPlaying = false;
        releaseAudioFocus();
        sendPlaybackStateEvent();
    }

    @Override
    public void onCompletedPlaying() {
        mHandler.removeCallbacks(mProgressRunnable);
        // Moves to the next track and plays it. After the last track the index stays there, and
        // the state becomes None with focus released.
        boolean playNext = selectNextTrack();
        if (playNext) {
            onPlay();
        }
        else {
            mPaused = false;
            mPlaying = false;
            releaseAudioFocus();
            sendPlaybackStateEvent();
        }
    }

    /**
     * Turns off premium and preview creation for good and replaces a premium player with a preview
     * player, which switchMusicPlayer then attaches and creates.
     */
    @Override
    public void onPlaybackDenied() {
        // When we get denied playback, we should replace the current (premium) player for
        // one for (preview) playback.
        mPremiumPlayerCreationAllowed = false;

        if(isPremiumPlayer(mMusicPlayer)) {
            switchMusicPlayer(new PreviewMusicPlayerImpl());
        }

        if(isStreamingPlayer(mMusicPlayer) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MusicPlayerFactoryInterface factory = CoreApp
                    .from(MusicPlayerService.this)
                    .getModuleFeature("com.briterio.musicplayer",
                            MusicPlayerStreamFactory.class);

            if(factory != null) {
                switchMusicPlayer(factory.getMusicPlayer(MusicPlayerService.this));
            }
        }
    }

    @Nullable
    private MusicPlayer newPremiumPlayer() {
        IModule musicModule = CoreApp.from(this).getModuleFeature("com.briterio.musicplayer", IModule.class);

        boolean isMusicLoggedIn;
        boolean isMusicPremium;

        //check if the music module is logged in
        Boolean loginStatus = (Boolean)musicModule.getData(this, "musicloginstatus");
        isMusicLoggedIn = (loginStatus != null && loginStatus);

        //check if the music module is premium
        Boolean premiumStatus = (Boolean)musicModule.getData(this, "musicpremiumstatus");
        isMusicPremium = (premiumStatus != null && premiumStatus);

        if (isMusicLoggedIn && isMusicPremium) {
            MusicPlayerFactoryInterface factory = CoreApp.from(this)
                    .getModuleFeature("com.briterio.musicplayer", MusicPlayerFactory.class);

            return factory != null ? factory.getMusicPlayer(this) : null;
        } else {
            return null;
        }
    }

    /**
     * Any non-null player that is neither a preview nor a stream player counts as premium.
     */
    private boolean isPremiumPlayer(@Nullable MusicPlayer musicPlayer) {
        if(musicPlayer == null) {
            return false;
        }
        return !(musicPlayer instanceof PreviewMusicPlayerImpl
                || musicPlayer instanceof StreamMusicPlayerImpl);
    }

    private boolean isStreamingPlayer(@Nullable MusicPlayer musicPlayer) {
        if(musicPlayer == null) {
            return false;
        }
        return musicPlayer instanceof StreamMusicPlayerImpl;
    }

    /**
     * On API 26 and above, one focus request object is built and reused until focus is released;
     * older versions use the listener-based call. The noisy receiver is registered on every
     * request.
     */
    private void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mAudioFocusRequest == null) {
                //request audio focus
                mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(this)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build())
                        .setWillPauseWhenDucked(false)
                        .build();
            }

            am.requestAudioFocus(mAudioFocusRequest);
        }
        else {
            am.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, intentFilter);
    }

    /**
     * Stops playback when audio is about to switch to the speaker, which recreates the player
     * instead of just pausing it.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                onStopIntent();
            }
        }
    };

    /**
     * Clears the API 26+ request so the next requestAudioFocus builds a new one. Unregistering
     * fails when the receiver is not registered, and that exception is swallowed.
     */
    private void releaseAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mAudioFocusRequest != null) {
            am.abandonAudioFocusRequest(mAudioFocusRequest);
            mAudioFocusRequest = null;
        }
        else {
            am.abandonAudioFocus(this);
        }

        try {
            unregisterReceiver(mNoisyReceiver);
        }
        catch (Exception ex) {
            //the receiver may not be registered
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }

        // A duckable loss lowers volume to 0.2, a short loss mutes to 0, a permanent loss stops,
        // and a gain restores full volume. Other values are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mMusicPlayer.setVolume(0.2f); //20% duck volume
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time
                mMusicPlayer.setVolume(0); //ducked volume to 0 .. never pause/stop
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time. Just stop
                onStopIntent();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Audio focus received
                mMusicPlayer.setVolume(1); //Max volume (if previously ducked)
                break;
        }
    }

    /**
     * Wall-clock start of the timed playback in milliseconds, or 0 when nothing is being timed; it
     * is static, so every instance of the service shares it.
     */
    static public long sPlaybackStartedTimestamp = 0;
}
