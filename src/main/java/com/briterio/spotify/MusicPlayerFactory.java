/*
 * Supplies the Spotify music player, together with its analytics prefix and display title, through
 * the shared factory interface. The context arguments are not used.
 */
package com.briterio.spotify;

import android.content.Context;

import androidx.annotation.NonNull;

import com.briterio.musicplayer.MusicPlayerFactoryInterface;
import com.briterio.musicplayer.player.core.MusicPlayer;
import com.briterio.spotify.presenter.player.SpotifyMusicPlayerImpl;

public class MusicPlayerFactory implements MusicPlayerFactoryInterface
{
    public static final String ANALYTICS_PREFIX = "spotify";
    public static final String TITLE = "Spotify";

    @Override
    public MusicPlayer getMusicPlayer(@NonNull Context context)
    {
        // A new player instance is built on every call, with no caching.
        return new SpotifyMusicPlayerImpl();
    }

    @Override
    public String getAnalyticsPrefix(@NonNull Context context)
    {
        return ANALYTICS_PREFIX;
    }

    @Override
    public String getTitle(@NonNull Context context)
    {
        return TITLE;
    }
}
