/*
 * Keeps one MusicTrack that describes the current stream playlist, and refreshes its subtitle from
 * the stream's ICY metadata. onCreate subscribes to the playlist data provider and starts a timer;
 * provider broadcasts and setPlaylistId call reloadData, which looks up the playlist and passes
 * its fields to updateMetadata. Each timer tick fetches the stream title into a companion map on
 * the timer thread, then updateMetadata reads it back through findTitle on the main thread.
 * Listeners are notified only when the rebuilt track differs. onStop unsubscribes and cancels the
 * timer.
 */
package com.briterio.musicplayer.streaming.presenters

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DataProviders
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter
import com.briterio.musicplayer.streaming.model.IcyStreamMeta
import com.briterio.playlist.model.provider.PlaylistDataProvider
import java.net.URL
import java.util.Timer
import java.util.TimerTask
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MusicStreamPlayerServicePresenter : BaseMusicPlayerServicePresenter() {
    private var playlistId: String = ""
    /**
     * The playlist's own subtitle, written by reloadData; updateMetadata falls back to it when no
     * fetched title is given.
     */
    @Volatile
    private var metaSubtitleOriginal: String? = null
    /**
     * The only track getData returns; it stays null until a playlist is found.
     */
    internal var metaMusicTrack: MusicTrack? = null

    private var timer: Timer? = null

    /**
     * Looked up on each access, so it is null whenever context is null and the provider calls are
     * then skipped.
     */
    private val mDataProvider: PlaylistDataProvider?
        get() = context?.let { DataProviders.from(it).get(PlaylistDataProvider::class.java) }

    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reloadData()
            notifyDataChanged()
        }
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        mDataProvider?.subscribe(mReceiver)
        // The first tick comes after 1 s and then every 30 s; ticks do nothing while
        // metaMusicTrack is null.
        scheduleMetadataFetch()

    }

    override fun onStop() {
        mDataProvider?.unsubscribe(mReceiver)
        unScheduleMetadataFetch()
        super.onStop()
    }

    override fun getDataId(): String {
        return "stream/$playlistId"
    }

    override fun getData(): Array<MusicTrack> {
        // Lazy load: if the playlist is still not found, an empty array is returned.
        if (metaMusicTrack== null){
            reloadData()
        }
        return metaMusicTrack?.let { arrayOf(it) } ?: arrayOf()
    }

    fun reloadData() {
        val musicPlaylist = getCurrentPlaylist() ?: return
        metaSubtitleOriginal = musicPlaylist.subtitle
        val streamUri = musicPlaylist.playlistUri
        val streamId = musicPlaylist.id
        val streamTitle = musicPlaylist.title
        // Prefers the last fetched title for this stream URI; a missing or null entry falls back
        // to the playlist subtitle.
        val streamMetaSubtitle = musicPlaylist.playlistUri.findTitle() ?: musicPlaylist.subtitle
        updateMetadata(
            streamUri,
            streamId,
            streamTitle,
            streamMetaSubtitle,
            musicPlaylist.pl_bg_img_720,
            musicPlaylist.pl_ico_img_75
        )
    }

    fun getCurrentPlaylist(): MusicPlaylist? {
        return mDataProvider?.searchPlaylistById(playlistId)
    }

    fun setPlaylistId(playlistId: String) {
        // Clearing the track stops updateMetadata from filling gaps with the previous playlist's
        // id, title or images.
        if (this.playlistId != playlistId) {
            this.metaMusicTrack = null
        }
        this.playlistId = playlistId
        reloadData()
        notifyDataChanged()
    }

    /**
     * Synchronized on the presenter, so reloads and timer updates do not interleave while they
     * read and replace metaMusicTrack.
     */
    @JvmOverloads
    @Synchronized
    fun updateMetadata(
        streamingUri: String?,
        playlistId: String? = null,
        title: String? = null,
        subtitle: String? = null,
        backgroundImageUrl: String? = null,
        playerIconUrl: String? = null
    ) {
        streamingUri ?: return
        val pid = playlistId ?: metaMusicTrack?.playlistId
        val oTitle = title ?: metaMusicTrack?.title ?: TRACK_EMPTY_PLACEHOLDER
        // Unlike the other fields, the subtitle does not fall back to the previous track; it
        // reverts to the playlist subtitle, or "" when that is null.
        val oSubtitle =
            subtitle ?: (metaSubtitleOriginal ?: "") ?: TRACK_EMPTY_PLACEHOLDER
        val oBg = backgroundImageUrl ?: metaMusicTrack?.backgroundImage
        val oIcon = playerIconUrl ?: metaMusicTrack?.playerIcoImage
        val updatedTrack = MusicTrack.fromStreamMetadata(pid, streamingUri, oTitle, oSubtitle, oBg, oIcon)
        // Relies on MusicTrack equality, so identical metadata causes no notification.
        if (updatedTrack != metaMusicTrack) {
            metaMusicTrack = updatedTrack
            notifyDataChanged()
        }

    }

    private fun scheduleMetadataFetch() {
        // Cancels any earlier timer first, so a repeated onCreate leaves only one running.
        unScheduleMetadataFetch()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // The track is read on each tick, so polling follows whatever stream is current.
                val track = metaMusicTrack ?: return
                val streamUrl = track.track_uri ?: return
                // A blocking network read on the timer thread; the title is stored in the map
                // before the main-thread update reads it.
                fetchMetadata(streamUrl)
                // Apply the fetched title on the main thread
                Observable.just(Unit)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {},
                                {},
                                { updateMetadata(streamUrl, subtitle = streamUrl.findTitle()) }
                        )
            }
        }, META_REFRESH_DELAY, META_REFRESH_PERIOD)
    }

    private fun unScheduleMetadataFetch() {
        timer?.cancel()
        timer = null
    }

    internal fun fetchMetadata(streamUrl: String) {
        try {
            IcyStreamMeta().let {
                it.streamURL = URL(streamUrl)
                it.refreshMeta()
                // An empty title is stored as null, so findTitle falls back to the playlist
                // subtitle.
                saveTitle(streamUrl, it.artistAndTitle?.let { t -> if (t.isNotEmpty()) t else null })
            }
        } catch (ex: Exception) {
            // On any failure, the entry for this URL is cleared, so the playlist subtitle shows
            // again.
            saveTitle(streamUrl, null)
            Log.e("MusicStreamPlayer", ex.message ?: "")
        }
    }


    companion object {
        private const val TRACK_EMPTY_PLACEHOLDER = ""
        private const val META_REFRESH_DELAY = 1000L
        private const val META_REFRESH_PERIOD = 1000L * 30L

        // Last fetched stream title per stream URL
        private val savedTitlesCollection = mutableMapOf<String, String?>()

        /**
         * A null URL is ignored. The map is shared by all instances; it is written on the timer
         * thread and read on the main thread.
         */
        private fun saveTitle(streamUrl: String?, title: String?) {
            if (streamUrl != null) {
                savedTitlesCollection[streamUrl] = title
            }
        }

        /**
         * Returns null both for a null receiver and for a URL with no saved or failed title.
         */
        internal fun String?.findTitle(): String? {
            return if (this != null) savedTitlesCollection[this] else null
        }
    }
}
