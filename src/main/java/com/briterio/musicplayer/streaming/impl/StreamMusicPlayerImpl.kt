/*
 * Plays a track URI through an Android MediaPlayer and reports start, stop and completion to an
 * optional listener. create must run before play. It builds the player with a partial wake lock on
 * the music stream and registers this object for the prepared and completion callbacks. play loads
 * a source only when the URI differs from the loaded one and prepares it asynchronously.
 * onPrepared then records the duration and starts playback. When the player throws
 * IllegalStateException, several methods discard it and rebuild it from the saved application
 * context.
 */
package com.briterio.musicplayer.streaming.impl

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.PowerManager

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.model.model.MusicTrack
import com.briterio.musicplayer.player.core.MusicPlayer
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents

import java.io.IOException

class StreamMusicPlayerImpl: MusicPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener{

    /**
     * URI currently loaded; null means nothing is loaded, so the next play loads any track.
     */
    private var dataSource:String? = null
    /**
     * Zero until onPrepared sets a positive duration; seekTo does nothing while it is zero.
     */
    private var duration:Int = 0
    private var mContext: Context? = null
    private var mPlayer: MediaPlayer? = null
    private var mListener: MusicPlayerImplEvents? = null

    @SuppressLint("Wakelock")
    override fun create(context: Context) {
        // Kept so the player can be rebuilt after an IllegalStateException.
        mContext = context.applicationContext
        val player = MediaPlayer()
        player.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK)
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setOnPreparedListener( this)
        player.setOnCompletionListener(this)
        mPlayer = player
        dataSource = null
    }

    override fun destroy() {
        mPlayer?.also{
            // Stop throws on a player that never started; release is still attempted.
            runCatching { it.stop() }
            runCatching { it.release() }
        }
    }

    override fun getDuration(track: MusicTrack): Int {
        return duration
    }

    override fun play(track: MusicTrack) {
        // Calling play again with the loaded URI does nothing, so playback is neither restarted
        // nor resumed.
        if(dataSource == null || dataSource != track.track_uri) {
            duration = 0
            try {
                // Reset returns the player to the idle state that setDataSource requires; if reset
                // throws, the player is replaced instead.
                mPlayer?.reset()

            } catch (e: IllegalStateException) {
                destroy()
                mContext?.let { create(it) }
            }
            try {
                mPlayer?.setDataSource(track.track_uri)
                mPlayer?.prepareAsync()
                // Start is published here, before preparation finishes, and again in onPrepared,
                // so a listener can see two starts per track.
                publishStartPlaying()
                dataSource = track.track_uri
            } catch (e: IOException) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
            }catch (e: IllegalStateException) {
                    destroy()
                    play(track)
            }
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        // MediaPlayer reports -1 when no duration is known, as for live streams. A value of 215000
        // is kept, while -1 becomes 0.
        duration = mPlayer?.let { if(it.duration > 0) it.duration else 0 } ?: 0
        mPlayer?.start()
        publishStartPlaying()
    }

    override fun pause() {
        // Stop is published even when nothing is playing.
        publishStopPlaying()
        try {
            // Pause is only issued while playing.
            if(mPlayer?.isPlaying == true)
                mPlayer?.pause()
        }catch (e: IllegalStateException) {
            destroy()
            mContext?.let { create(it) }
        }
    }

    override fun seekTo(millis: Int) {
        // Seeking is skipped before preparation and for streams without a known duration.
        if(duration == 0) return
        mPlayer?.seekTo(millis)
    }

    override fun resume() {
        try {
            mPlayer?.start()
        }catch (e: IllegalStateException) {
            destroy()
            mContext?.let { create(it) }
            // The rebuilt player has no data source, so this start may fail again; it is caught and
            // start is not published.
            runCatching { mPlayer?.start() }
            return
        }
        publishStartPlaying()
    }

    override fun setVolume(volume: Float) {
        mPlayer?.also {
            runCatching {
                it.setVolume(volume, volume)
            }
        }
    }

    override fun getProgress(callback: MusicPlayer.OnProgressUpdate) {
        try {
            // A missing player, or any exception while reading the position, reports a position of
            // 1.
            callback.onProgressUpdate( mPlayer?.currentPosition ?: 1 )
        }catch (e: Exception) {
            callback.onProgressUpdate( 1 )
        }
    }

    override fun handleSpecialEvent(string: String) {

    }

    override fun setEventListener(listener: MusicPlayerImplEvents?) {
        this.mListener = listener
    }

    /**
     * Called by MediaPlayer when the loaded source plays to its end.
     */
    override fun onCompletion(mp: MediaPlayer) {
        publishCompletedPlaying()
    }

    private fun publishStartPlaying() {
        this.mListener?.onStartPlaying()
    }

    private fun publishStopPlaying() {
        this.mListener?.onStopPlaying()
    }

    private fun publishCompletedPlaying() {
        this.mListener?.onCompletedPlaying()
    }
}
