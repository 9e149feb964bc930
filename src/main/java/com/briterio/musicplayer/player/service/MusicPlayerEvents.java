/*
 * Publishes player state to listeners in the same process through LocalBroadcastManager.
 * sendPlayerState wraps the stream state, data id, position and track into a PlayerState and
 * places it on an intent with a private action. Receivers registered through subscribe get that
 * intent and unpack it with getPlayerState. Calling unsubscribe with the same receiver instance
 * stops delivery.
 */
package com.briterio.musicplayer.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.base.model.model.MusicTrack;

/**
 * Common functionality for sending events from the music player
 */

public class MusicPlayerEvents {

    private static final String ACTION_PLAYER_STATE = "com.briterio.event.player.state";

    /**
     * The filter matches only the state action, and the static block fills it once before
     * subscribe can use it.
     */
    private static final IntentFilter INTENT_FILTER = new IntentFilter();

    static {
        INTENT_FILTER.addAction(ACTION_PLAYER_STATE);
    }

    private static final String KEY_PLAYER_STATE = "player_state";

    public static void subscribe(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER);
    }

    public static void unsubscribe(@NonNull Context context, @NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendPlayerState(@NonNull Context context, @NonNull String dataId, StreamState streamState, int positionSeconds, MusicTrack track) {
        PlayerState state = new PlayerState(streamState, dataId, positionSeconds, track);

        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYER_STATE);
        intent.putExtra(KEY_PLAYER_STATE, state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Nullable
    public static PlayerState getPlayerState(@NonNull Intent intent) {
        // Returns null for an intent that lacks the state extra, e.g. one from another action.
        return intent.getParcelableExtra(KEY_PLAYER_STATE);
    }
}
