/*
 * Supplies a new StreamMusicPlayerImpl on every getMusicPlayer call and labels this player
 * "Stream" for both the analytics prefix and the title, ignoring the context.
 */
package com.briterio.musicplayer

import android.content.Context

import com.briterio.musicplayer.player.core.MusicPlayer
import com.briterio.musicplayer.streaming.impl.StreamMusicPlayerImpl

class MusicPlayerStreamFactory : MusicPlayerFactoryInterface {
    override fun getMusicPlayer(context: Context): MusicPlayer {
        return StreamMusicPlayerImpl()
    }

    override fun getAnalyticsPrefix(context: Context): String {
        return "Stream"
    }

    override fun getTitle(context: Context): String {
        return "Stream"
    }
}
