/*
 * Adapts the Spotify SDK player to the app's MusicPlayer interface. create asks the SDK for a
 * player asynchronously; once it is initialized, this object is registered for its connection and
 * playback callbacks. Every command is handed to the companion, and the login callbacks switch the
 * companion's ready state. Playback notifications are turned into the listener's start, stop and
 * completed events.
 */
package com.briterio.spotify.presenter.player

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.model.model.MusicTrack
import com.briterio.musicplayer.player.core.MusicPlayer
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents
import com.briterio.spotify.model.SpotifyClient
import com.spotify.sdk.android.player.Config
import com.spotify.sdk.android.player.ConnectionStateCallback
import com.spotify.sdk.android.player.Error
import com.spotify.sdk.android.player.Player
import com.spotify.sdk.android.player.PlayerEvent
import com.spotify.sdk.android.player.Spotify
import com.spotify.sdk.android.player.SpotifyPlayer

/**
 * Plays full tracks through the Spotify player with the logged-in account's token. Commands given
 * before the player has logged in wait in the companion; an account the player refuses (one
 * without premium) is reported as denied playback, after which the service plays previews.
 */
class SpotifyMusicPlayerImpl : MusicPlayer, ConnectionStateCallback, Player.NotificationCallback {

    /**
     * Shared by the commands and the login callbacks: scheduleEvent takes the work, setPlayerReady
     * follows login and logout, and destroy discards what waits.
     */
    private val companion = SpotifyMusicPlayerCompanion()
    /**
     * Null until the SDK reports initialization and again after destroy, which is why every
     * command calls it through a safe call.
     */
    private var mPlayer: SpotifyPlayer? = null
    private var mListener: MusicPlayerImplEvents? = null

    override fun create(context: Context) {
        val client = SpotifyClient.from(context)
        // The access token is read once, when the player is created.
        val config = Config(context, client.authenticator.accessToken, client.clientId)

        Spotify.getPlayer(config, this, object : SpotifyPlayer.InitializationObserver {
            override fun onInitialized(player: SpotifyPlayer) {
                mPlayer = player
                player.addConnectionStateCallback(this@SpotifyMusicPlayerImpl)
                player.addNotificationCallback(this@SpotifyMusicPlayerImpl)
            }

            override fun onError(error: Throwable) {
                ServiceProvider.get(LoggingService::class.java).log(this, error)
                // A player that can't be created is reported the same way as a refused login, so
                // the listener falls back to previews in both cases.
                mListener?.onPlaybackDenied()
            }
        })
    }

    override fun destroy() {
        // Commands still waiting are dropped with the player.
        companion.destroy()
        // The player is released by the same owner object that was passed to getPlayer.
        Spotify.destroyPlayer(this)
        mPlayer = null
    }

    override fun play(track: MusicTrack) {
        // track_uri holds the bare Spotify track id.
        companion.scheduleEvent(Runnable { mPlayer?.playUri(null, "spotify:track:" + track.track_uri, 0, 0) })
    }

    override fun pause() {
        companion.scheduleEvent(Runnable { mPlayer?.pause(null) })
    }

    override fun seekTo(msec: Int) {
        companion.scheduleEvent(Runnable { mPlayer?.seekToPosition(null, msec) })
    }

    override fun resume() {
        companion.scheduleEvent(Runnable { mPlayer?.resume(null) })
    }

    override fun setVolume(volume: Float) {
        // The Spotify player has no volume of its own; it plays on the music stream.
    }

    override fun getProgress(onProgressUpdate: MusicPlayer.OnProgressUpdate) {
        // Reports 0 while there is no player or no playback state; the position is narrowed to
        // Int.
        onProgressUpdate.onProgressUpdate(mPlayer?.playbackState?.positionMs?.toInt() ?: 0)
    }

    override fun getDuration(musicTrack: MusicTrack): Int {
        // Full tracks: the track's own length
        return musicTrack.duration
    }

    override fun setEventListener(listener: MusicPlayerImplEvents?) {
        mListener = listener
    }

    override fun handleSpecialEvent(event: String) {
        // Only the Spotify logout command is acted on; any other event string is ignored.
        if (event == "com.briterio.command.logout_spotify") {
            mPlayer?.logout()
        }
    }

    override fun onLoggedIn() {
        // Lets commands that were scheduled while the player was logging in go through.
        companion.setPlayerReady(true)
    }

    override fun onLoggedOut() {
        companion.setPlayerReady(false)
    }

    override fun onLoginFailed(error: Error) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Spotify player login failed: $error")
        // An account the player refuses never becomes ready: the waiting commands go, and the
        // service is told to play previews.
        companion.destroy()
        mListener?.onPlaybackDenied()
    }

    override fun onPlaybackEvent(event: PlayerEvent) {
        when (event) {
            // Only these three events reach the listener; the when has no else branch, so every
            // other PlayerEvent is dropped.
            PlayerEvent.kSpPlaybackNotifyPlay -> mListener?.onStartPlaying()
            PlayerEvent.kSpPlaybackNotifyPause -> mListener?.onStopPlaying()
            PlayerEvent.kSpPlaybackNotifyTrackDelivered -> mListener?.onCompletedPlaying()
        }
    }

    /**
     * Playback errors are only logged and the listener is not told.
     */
    override fun onPlaybackError(error: Error) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Spotify playback error: $error")
    }
}
