// Stand-in for com.spotify.sdk.android.player.SpotifyPlayer of the Spotify Android player SDK (not
// served here), the playing device. It logs in with the config's token at the Spotify Web API (the
// app's setting spotify_web_api_url: the stand-in server), where only a premium account may play,
// and plays a track URI by keeping its position on the clock for the track's length (GET
// /tracks/{id}); it makes no sound.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    private final Config mConfig;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<NotificationCallback> mNotificationCallbacks = new CopyOnWriteArrayList<>();
    private final List<ConnectionStateCallback> mConnectionCallbacks = new CopyOnWriteArrayList<>();

    private boolean mLoggedIn;
    private long mDurationMs;
    private long mPositionMs;
    /** Uptime at which playing (re)started from mPositionMs; -1 while not playing. */
    private long mStartedAt = -1;

    private final Runnable mDelivered = new Runnable() {
        @Override
        public void run() {
            mPositionMs = mDurationMs;
            mStartedAt = -1;
            notifyEvent(PlayerEvent.kSpPlaybackNotifyTrackDelivered);
        }
    };

    SpotifyPlayer(Config config) {
        mConfig = config;
    }

    void initialize(final InitializationObserver observer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialized(SpotifyPlayer.this);
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Error error;
                try {
                    String product = get("/me").get("product").getAsString();
                    error = "premium".equals(product) ? null : Error.kSpErrorNeedsPremium;
                } catch (IOException | RuntimeException e) {
                    error = Error.kSpErrorLoginBadCredentials;
                }
                final Error result = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoggedIn = result == null;
                        for (ConnectionStateCallback callback : mConnectionCallbacks) {
                            if (result == null) {
                                callback.onLoggedIn();
                            } else {
                                callback.onLoginFailed(result);
                            }
                        }
                    }
                });
            }
        });
    }

    void shutdown() {
        mHandler.removeCallbacks(mDelivered);
        mNotificationCallbacks.clear();
        mConnectionCallbacks.clear();
        mExecutor.shutdownNow();
    }

    @Override
    public void addNotificationCallback(NotificationCallback callback) {
        mNotificationCallbacks.add(callback);
    }

    @Override
    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        mConnectionCallbacks.add(callback);
    }

    @Override
    public void playUri(final OperationCallback callback, final String uri, int index, final int positionMs) {
        if (!mLoggedIn) {
            fail(callback, Error.kSpErrorFailed);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long duration;
                try {
                    // The index argument is ignored and the last part of the URI is always looked
                    // up as a single track, unlike the Spotify player SDK, where the URI may name
                    // an album or playlist and index picks the track within it to start with.
                    duration = get("/tracks/" + uri.substring(uri.lastIndexOf(':') + 1)).get("duration_ms").getAsLong();
                } catch (IOException | RuntimeException e) {
                    duration = -1;
                }
                final long length = duration;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (length < 0) {
                            fail(callback, Error.kSpErrorFailed);
                            for (NotificationCallback notification : mNotificationCallbacks) {
                                notification.onPlaybackError(Error.kSpErrorFailed);
                            }
                            return;
                        }
                        mHandler.removeCallbacks(mDelivered);
                        mDurationMs = length;
                        mPositionMs = Math.min(positionMs, length);
                        start();
                        succeed(callback);
                    }
                });
            }
        });
    }

    @Override
    public void pause(OperationCallback callback) {
        if (mStartedAt >= 0) {
            mPositionMs = position();
            mStartedAt = -1;
            mHandler.removeCallbacks(mDelivered);
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPause);
        }
        succeed(callback);
    }

    @Override
    public void resume(OperationCallback callback) {
        if (mStartedAt < 0 && mLoggedIn && mPositionMs < mDurationMs) {
            start();
        }
        succeed(callback);
    }

    @Override
    public void seekToPosition(OperationCallback callback, int positionMs) {
        boolean playing = mStartedAt >= 0;
        mHandler.removeCallbacks(mDelivered);
        mPositionMs = Math.max(0, Math.min(positionMs, mDurationMs));
        mStartedAt = -1;
        if (playing) {
            start();
        }
        succeed(callback);
    }

    @Override
    public PlaybackState getPlaybackState() {
        return new PlaybackState(mStartedAt >= 0, position());
    }

    @Override
    public boolean logout() {
        pause(null);
        mLoggedIn = false;
        for (ConnectionStateCallback callback : mConnectionCallbacks) {
            callback.onLoggedOut();
        }
        return true;
    }

    private void start() {
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mDelivered, mDurationMs - mPositionMs);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
    }

    private long position() {
        return mStartedAt < 0 ? mPositionMs : Math.min(mDurationMs, mPositionMs + SystemClock.uptimeMillis() - mStartedAt);
    }

    private void notifyEvent(PlayerEvent event) {
        for (NotificationCallback callback : mNotificationCallbacks) {
            callback.onPlaybackEvent(event);
        }
    }

    private static void succeed(OperationCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void fail(OperationCallback callback, Error error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    private JsonObject get(String path) throws IOException {
        URL url = new URL(mConfig.context.getString(com.briterio.R.string.spotify_web_api_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + mConfig.oauthToken);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}
