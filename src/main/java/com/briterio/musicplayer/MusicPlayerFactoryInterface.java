/*
 * Contract for supplying the active module's music player, its display title and its analytics
 * prefix, each resolved from a Context.
 */
package com.briterio.musicplayer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briterio.musicplayer.player.core.MusicPlayer;

public interface MusicPlayerFactoryInterface
{
    MusicPlayer getMusicPlayer(@NonNull Context context);

    String getTitle(@NonNull Context context);

    String getAnalyticsPrefix(@NonNull Context context);
}
