/*
 * Mirrors the music player's broadcast state into a media session and a media-style notification.
 * The receiver that initMedia subscribes gets PlayerState updates. updateNotification ignores a
 * repeat of the same track and state, pushes the position to the session through setProgress, and
 * rebuilds the notification. Session callbacks turn transport controls back into
 * MusicPlayerCommands for the service. While playing, the notification keeps the service in the
 * foreground; otherwise it stays posted without that status. Album art loads asynchronously and is
 * patched in only if its track is still current, and destroy unsubscribes and releases the
 * session.
 */
package com.briterio.musicplayer.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat;

import com.briterio.base.CoreApp;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.PlayerState;
import com.briterio.musicplayer.player.service.StreamState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MusicPlayerNotification implements MusicPlayerControls {
    /**
     * One id is used for startForeground, notify and the late art update, so each post replaces
     * the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Static, so building and posting are serialised across every instance in the process, not
     * just this one.
     */
    private static final Object notificationLock = new Object();

    @NonNull
    private Service mService;
    @Nullable
    private EventsListener mEventsListener;
    private MediaSessionCompat mMediaSession;
    private boolean mMediaReady = false;
    @Nullable
    private MusicTrack mCurrentTrack;
    /**
     * Read by setProgress to pick the session state and playback speed, so it must be assigned
     * before setProgress runs; it is null until the first update arrives.
     */
    private StreamState mCurrentState;
    private String mTxtNext;
    private String mTxtPrev;
    private String mTxtPlay;
    private String mTxtPause;

    private NotificationManagerCompat mNotificationManager;

    /**
     * Describes the player's current state as passed to buildNotification. buildAction turns it
     * into the opposite control, so Play yields a pause button.
     */
    enum Action {Play, Pause, Next, Previous, Stop};

    public MusicPlayerNotification(@NonNull Service service){
        mService = service;
        mNotificationManager = NotificationManagerCompat.from(mService);

        mTxtNext = service.getString(R.string.audioplayer_controls_next);
        mTxtPrev = service.getString(R.string.audioplayer_controls_previous);
        mTxtPlay = service.getString(R.string.audioplayer_controls_play);
        mTxtPause = service.getString(R.string.audioplayer_controls_pause);

        initMedia();
    }

    /**
     * Broadcasts from which MusicPlayerEvents extracts no PlayerState are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();

            PlayerState playerState = MusicPlayerEvents.getPlayerState(intent);
            if (playerState != null) {
                updateNotification(playerState);
            }
        }
    };

    private void updateNotification(PlayerState playerState){
        if (!mMediaReady)
            initMedia();

        // A broadcast with the same track (compared null-safely) and the same state returns here,
        // so a change in position alone does not reach setProgress or the notification.
        if (equals(playerState.getTrack(), mCurrentTrack) && mCurrentState == playerState.getState())
            return;

        // Both fields are stored before setProgress because it reads mCurrentState. For example, a
        // position of 42 seconds is passed on as 42000 milliseconds.
        mCurrentTrack = playerState.getTrack();
        mCurrentState = playerState.getState();
        // The media session's state follows the player's; the position arrives in seconds.
        setProgress(playerState.getCurrentPosition() * 1000);

        // Playing maps to Play and Paused to Pause; any other state, including null, maps to Stop.
        Action action = (playerState.getState() == StreamState.Playing) ? Action.Play :
                (playerState.getState() == StreamState.Paused) ? Action.Pause :
                        Action.Stop;

        buildNotification(mCurrentTrack, action);
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
     * a.equals(b) decides.
     */
    private boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    private void initMedia() {
        // The flag is set first because setProgress, called at the end, would otherwise call
        // initMedia again.
        mMediaReady = true;

        // Unsubscribing first keeps the receiver subscribed once even when initMedia runs again.
        MusicPlayerEvents.unsubscribe(mService, mReceiver);
        MusicPlayerEvents.subscribe(mService, mReceiver);

        // Create a new MediaSession.
        mMediaSession = new MediaSessionCompat(mService, "BriterioMusicPlayer",
                new ComponentName(mService, mService.getClass().getSimpleName()), null);

        // These flags let the session receive hardware media buttons and transport controls, which
        // arrive through the callback below.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Each callback forwards to the matching MusicPlayerCommands call with the same null and
        // -1 arguments that the notification buttons use.
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                MusicPlayerCommands.play(mService, null, null, -1);
            }

            @Override
            public void onPause() {
                MusicPlayerCommands.pause(mService);
            }

            @Override
            public void onSkipToNext() {
                MusicPlayerCommands.next(mService, null, null);
            }

            @Override
            public void onSkipToPrevious() {
                MusicPlayerCommands.prev(mService, null, null);
            }

            @Override
            public void onStop() {
                MusicPlayerCommands.stop(mService);
            }
        });

        mMediaSession.setActive(true);

        // Publishes an initial playback state. On first run mCurrentState is still null, so the
        // session reports STATE_STOPPED at position 0.
        setProgress(0);
    }

    @Override
    public void setProgress(int millis) {
        if (!mMediaReady)
            initMedia();

        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(mCurrentState == StreamState.Playing ? PlaybackStateCompat.STATE_PLAYING :
                                mCurrentState == StreamState.Paused ? PlaybackStateCompat.STATE_PAUSED :
                                        PlaybackStateCompat.STATE_STOPPED,
                        millis, mCurrentState == StreamState.Playing ? 1 : 0,
                        SystemClock.elapsedRealtime())
                .build();
        mMediaSession.setPlaybackState(playbackState);
    }

    @Override
    public void setEventsListener(@Nullable EventsListener listener) {
        mEventsListener = listener;
    }

    @Override
    public void bind(@NonNull MusicTrack track) {

    }

    @Override
    public void showPlaying(boolean playing) {

    }

    @Override
    public void setDuration(int duration) {

    }

    /**
     * A null track posts nothing, so no notification exists until an update carries a track.
     */
    private void buildNotification(@Nullable MusicTrack track, @NonNull Action action) {
        if (track == null)
            return;

        synchronized(notificationLock) {
            Notification notification;

            notification = buildNotificationCompatImpl(track, action, null);

            // Playing promotes the service with this notification. Otherwise foreground is dropped
            // without removing the notification (false), and notify reposts it in its new state.
            if (Action.Play.equals(action)) {
                mService.startForeground(NOTIFICATION_ID, notification);
            }
            else {
                mService.stopForeground(false);
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Also refreshes the session metadata as a side effect. When bmp is null it starts an art load
     * that later reposts the notification under the same id.
     */
    @NonNull
    private Notification buildNotificationCompatImpl(@NonNull final MusicTrack track,
                                                     @NonNull Action action,
                                                     @Nullable Bitmap bmp) {

        // Streams get only the play/pause action; other tracks also get previous and next.
        boolean isStream = "stream".equals(track.streaming_service);

        // Dismissing the notification sends the service its kill intent.
        Intent i = MusicPlayerCommands.killIntent(mService);
        PendingIntent deleteIntent = PendingIntent.getService(mService, 1, i,
                0);

        // Tapping the notification opens the app's home activity.
        PendingIntent clickIntent = PendingIntent.getActivity(mService, 2,
                new Intent(mService, CoreApp.from(mService).getHomeActivityClass())
                        , 0);

        NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle();
        style.setMediaSession(mMediaSession.getSessionToken());

        if (isStream) {
            // For a stream the single added action sits at index 0, so the compact view shows the
            // play/pause control.
            style.setShowActionsInCompactView(0);
        } else {
            style.setShowActionsInCompactView(0, 1, 2, 3, 4);
        }

        // Notifications are posted to the "media" channel id.
        final androidx.core.app.NotificationCompat.Builder builder =
                new androidx.core.app.NotificationCompat.Builder(mService, "media");
        builder.setStyle(style)
                .setSmallIcon(R.drawable.ico_stat_notify)
                .setContentTitle(track.title)
                .setLargeIcon(bmp)
                .setContentText(track.artist_name)
                .setContentIntent(clickIntent)
                .setDeleteIntent(deleteIntent);

        // Order of actions is previous, play/pause, next, and this order fixes the indices the
        // compact view refers to.
        if (!isStream) {
            builder.addAction(buildAction(Action.Previous));
        }
        builder.addAction(buildAction(action));
        if (!isStream) {
            builder.addAction(buildAction(Action.Next));
        }

        // Metadata is published now without art; the builder is kept so the art callback can add
        // the bitmap and publish again.
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist_name)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, track.image_url)
        ;
        mMediaSession.setMetadata(metadataBuilder.build());

        if (bmp == null) {
            // The Target is anonymous, so the load runs asynchronously, and the callback works on
            // this call's builder and track.
            Picasso.with(mService).load(track.image_url).into(new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        // If playback has moved to another track since the load began, this art is
                        // dropped so it cannot overwrite the newer notification or metadata.
                        if (mCurrentTrack == null || !mCurrentTrack.equals(track))
                            return;

                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                        mMediaSession.setMetadata(metadataBuilder.build());
                        builder.setLargeIcon(bitmap);
                        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                    } catch(Exception e) {
                        // runs async - ignore
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }

        return builder.build();
    }


    /**
     * Maps the state to the control offered. Play gives a pause button, Pause and Stop give a play
     * button, and Next and Previous give skip buttons.
     */
    private androidx.core.app.NotificationCompat.Action buildAction(@NonNull Action action) {
        PendingIntent pendingIntent;
        int icon;
        String txt;
        Intent intent;

        switch(action) {
            case Next:
                icon = R.drawable.ic_stat_next;
                txt = mTxtNext;
                intent = MusicPlayerCommands.nextIntent(mService, null, null);
                break;
            case Previous:
                icon = R.drawable.ic_stat_previous;
                txt = mTxtPrev;
                intent = MusicPlayerCommands.prevIntent(mService, null, null);
                break;
            case Pause:
                icon = R.drawable.ic_stat_play;
                txt = mTxtPlay;
                intent = MusicPlayerCommands.playIntent(mService, null, null, -1);
                break;
            case Stop:
                icon = R.drawable.ic_stat_play;
                txt = mTxtPlay;
                intent = MusicPlayerCommands.playIntent(mService, null, null, -1);
                break;
            case Play:
                icon = R.drawable.ic_stat_pause;
                txt = mTxtPause;
                intent = MusicPlayerCommands.pauseIntent(mService);
                break;
            default:
                return null;
        }

        // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent gets this intent's extras
        // rather than keeping the old ones.
        pendingIntent = PendingIntent.getService(mService, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return new androidx.core.app.NotificationCompat.Action.Builder(icon, txt, pendingIntent).build();
    }

    /**
     * Call when the service shuts down. The null check covers a session that was never created.
     */
    public void destroy() {
        MusicPlayerEvents.unsubscribe(mService, mReceiver);
        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            mMediaSession.release();
        }
    }
}
