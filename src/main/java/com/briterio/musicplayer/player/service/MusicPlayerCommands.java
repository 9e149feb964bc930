/*
 * Builds explicit Intents aimed at MusicPlayerService, one action per player command, and either
 * returns them to the caller or sends them at once through startService. The static readers at the
 * end pull the same extras back out on the service side. Extras share a few keys across commands:
 * KEY_DATA holds a track array for play, prev, next and update, but an int position for seek. So
 * the reader must check the action before choosing which getter to apply.
 */
package com.briterio.musicplayer.player.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;

import java.util.Arrays;

/**
 * Utilities for sending commands to the Music Player
 */
public class MusicPlayerCommands {

    /**
     * Each builder below sets exactly one of these action strings, and nothing else in the intent
     * identifies the command.
     */
    public static final String ACTION_PLAY = "com.briterio.command.play";
    public static final String ACTION_PAUSE = "com.briterio.command.pause";
    public static final String ACTION_PREV = "com.briterio.command.prev";
    public static final String ACTION_NEXT = "com.briterio.command.next";
    public static final String ACTION_STOP = "com.briterio.command.stop";
    public static final String ACTION_BROADCAST = "com.briterio.command.broadcast";
    public static final String ACTION_KILL = "com.briterio.command.kill";
    public static final String ACTION_PREPARE_PLAYER = "com.briterio.command.prepare";
    public static final String ACTION_SEEK = "com.briterio.command.seek";
    public static final String ACTION_UPDATEDATA = "com.briterio.command.update";
    public static final String ACTION_LOGOUT_SPOTIFY = "com.briterio.command.logout_spotify";

    public static final String KEY_DATA = "data";
    public static final String KEY_DATAID = "dataid";
    /**
     * KEY_IS_STREAM and KEY_TRACKINDEX have the same string value, so a prepare intent's stream
     * flag and a play intent's track index live under one extra name. Only the action tells which
     * type to read.
     */
    public static final String KEY_IS_STREAM = "trackindex";
    public static final String KEY_TRACKINDEX = "trackindex";

    //------------------------------------------
    // Instructions
    //------------------------------------------

    public static void preparePlayer(@NonNull Context context, boolean isStream) {
        context.startService(preparePlayerIntent(context, isStream));
    }

    public static void play(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId, int trackIndex) {
        context.startService(playIntent(context, data, dataId, trackIndex));
    }

    @NonNull
    public static Intent playIntent(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId, int trackIndex) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_PLAY);
        // Null data or dataId are still put as extras, and getData and getDataId then return null
        // for them.
        i.putExtra(KEY_DATA, data);
        i.putExtra(KEY_DATAID, dataId);
        // getTrackIndex reads this back and yields -1 when the extra is absent.
        i.putExtra(KEY_TRACKINDEX, trackIndex);
        return i;
    }

    public static void logoutSpotify(@NonNull Context context) {
        context.startService(logoutIntent(context));
    }

    private static Intent logoutIntent(@NonNull Context context) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_LOGOUT_SPOTIFY);

        return i;
    }


    public static void seekTo(@NonNull Context context, int time) {
        context.startService(seekIntent(context , time));
    }

    private static Intent seekIntent(Context context, int time) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_SEEK);
        // The seek position goes under KEY_DATA as an int, the same key that carries track arrays
        // for other actions. getSeekData reads it back with 0 as the default.
        i.putExtra(KEY_DATA, time);
        return i;
    }



    public static void pause(@NonNull Context context) {
        context.startService(pauseIntent(context));
    }

    @NonNull
    public static Intent pauseIntent(@NonNull Context context) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_PAUSE);
        return i;
    }

    public static void prev(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId) {
        context.startService(prevIntent(context, data, dataId));
    }

    @NonNull
    public static Intent prevIntent(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_PREV);
        i.putExtra(KEY_DATA, data);
        i.putExtra(KEY_DATAID, dataId);
        return i;
    }


    public static void next(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId) {
        context.startService(nextIntent(context, data, dataId));
    }

    @NonNull
    public static Intent nextIntent(@NonNull Context context, @Nullable MusicTrack[] data, @Nullable String dataId) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_NEXT);
        i.putExtra(KEY_DATA, data);
        i.putExtra(KEY_DATAID, dataId);
        return i;
    }

    public static void stop(@NonNull Context context) {
        context.startService(stopIntent(context));
    }

    @NonNull
    public static Intent stopIntent(@NonNull Context context) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_STOP);
        return i;
    }

    @NonNull
    public
    static Intent killIntent(@NonNull Context context) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_KILL);
        return i;
    }

    @NonNull
    public static Intent preparePlayerIntent(@NonNull Context context, boolean isStream) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_PREPARE_PLAYER);
        // The stream flag is stored as a boolean under KEY_TRACKINDEX, which is where getIsStream
        // looks, defaulting to false.
        i.putExtra(KEY_TRACKINDEX, isStream);
        return i;
    }

    public static void broadcastState(@NonNull Context context) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_BROADCAST);
        context.startService(i);
    }

    /**
     * Both data and dataId are annotated non-null here, unlike play, prev and next.
     */
    public static void updateData(@NonNull Context context, @NonNull MusicTrack[] data, @NonNull String dataId) {
        Intent i = new Intent(context, MusicPlayerService.class);
        i.setAction(ACTION_UPDATEDATA);
        i.putExtra(KEY_DATA, data);
        i.putExtra(KEY_DATAID, dataId);
        context.startService(i);
    }

    //----------------------------------------
    // Instruction readers
    //----------------------------------------

    public static boolean getIsStream(@NonNull Intent i) {
        // This reads the same key a play intent fills with an int. Bundle type mismatches return
        // the default, so a play intent gives false here.
        return i.getBooleanExtra(KEY_TRACKINDEX, false);
    }

    @Nullable
    public static MusicTrack[] getData(@NonNull Intent i) {
        try {
            // Three failures all land in the catch and return null: a missing extra makes data
            // null, so data.length throws; a non-array extra fails the cast; and an element that
            // is not a MusicTrack makes copyOf throw ArrayStoreException.
            Object[] data = (Object[]) i.getSerializableExtra(KEY_DATA);
            // copyOf makes a new MusicTrack[] of the same length, e.g. a three-element Object[]
            // becomes a MusicTrack[3] holding the same references.
            return Arrays.copyOf(data, data.length, MusicTrack[].class);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static String getDataId(@NonNull Intent i) {
        return i.getStringExtra(KEY_DATAID);
    }

    @Nullable
    public static int getTrackIndex(@NonNull Intent i) {
        // Returns -1 when no index was put. A boolean under the same key, as on a prepare intent,
        // also gives -1 because the type differs.
        return i.getIntExtra(KEY_TRACKINDEX, -1);
    }

    public static int getSeekData(@NonNull Intent i) {
        return i.getIntExtra(KEY_DATA, 0);
    }

}
