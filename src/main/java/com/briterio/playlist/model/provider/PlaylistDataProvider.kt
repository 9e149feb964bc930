/*
 * Serves playlists and their tracks from local repositories and refreshes them from a paged remote
 * playlist service. onCreate sets up the service, so it has to run before sync. sync gathers every
 * page into one shared list; on completion it wipes both repositories, splits each playlist into a
 * playlist record and track records, and stores the published ones. It then sends a local
 * broadcast that receivers registered through subscribe get. The read methods rebuild playlists
 * with tracks by grouping stored tracks under their playlist key and matching each group to a
 * stored playlist.
 */
package com.briterio.playlist.model.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.collections.collections.observable.CursorCollection
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.playlist.model.api.Playlist
import com.briterio.playlist.model.api.PlaylistService
import com.briterio.playlist.model.repository.MusicPlaylistRepository
import com.briterio.playlist.model.repository.MusicTrackRepository

import java.util.Calendar

import retrofit.RetrofitError

class PlaylistDataProvider : DBDataProvider() {

    private lateinit var playlistService: PlaylistService

    override fun onCreate(context: Context) {
        super.onCreate(context)

        // playlistService is lateinit, so calling sync before this line throws on first access.
        playlistService = Api.get(context).create(PlaylistService::class.java)
    }

    /**
     * Only playlists that have stored tracks are rebuilt here, so an empty array comes back both
     * when no playlist is featured and when the featured one has no tracks.
     */
    fun getFeaturedTracks() =
        getPlaylistsWithTracks()
            .firstOrNull { it.featured == true }
            ?.tracks
            ?.toTypedArray() ?: arrayOf()

    fun getFeaturedPlaylist(): MusicPlaylist? {
        val playlists = getPlaylists()

        playlists.forEach {
            // Comparing with true lets a null flag count as not featured.
            if (it.featured == true) return it
        }

        return null
    }

    fun isFeaturedPlaylistStream(): Boolean {
        val featuredPlaylist = getFeaturedPlaylist()

        // A missing featured playlist gives null, which is not equal to "stream", so the result is
        // false.
        return featuredPlaylist?.streamingService == "stream"
    }

    fun isPlaylistStream(playlistId: String): Boolean {
        val playlist = searchPlaylistById(playlistId)

        return playlist?.streamingService == "stream"
    }

    fun getDisplayablePlaylistsCollection(): CursorCollection<MusicPlaylist> =
        CursorCollection(
            playlistsRepository,
            playlistsRepository.cursorPublishedAndDisplayable()
        )

    fun searchPlaylist(query: String): CursorCollection<MusicPlaylist> =
        CursorCollection(
            playlistsRepository,
            playlistsRepository.cursorSearch(query)
        )

    fun searchPlaylistById(playlistId: String): MusicPlaylist? =
        getPlaylists().filter { it.id == playlistId }.firstOrNull()

    /**
     * The id is compared in its string form, so a playlist with a null id never matches.
     */
    fun getTracksForPlaylist(playlistId: String) =
        getPlaylistsWithTracks()
            .firstOrNull { it.id?.toString() == playlistId }
            ?.tracks
            ?.toTypedArray() ?: emptyArray()

    private fun getPlaylists() =
        playlistsRepository.findAll().toTypedArray()

    private fun getTracks() =
        tracksRepository.findAll().toTypedArray()

    /**
     * The getter looks the repository up again on every access and casts it to the concrete type.
     */
    private val tracksRepository: MusicTrackRepository
        get() = this.getRepository(MusicTrack::class.java) as MusicTrackRepository

    private val playlistsRepository: MusicPlaylistRepository
        get() = this.getRepository(MusicPlaylist::class.java) as MusicPlaylistRepository

    private fun getPlaylistsWithTracks() =
        loadPlaylistsWithTracksFromDB().toTypedArray()

// --------------------------------------------------------------------------------------
// region Broadcasting
// --------------------------------------------------------------------------------------

    fun subscribe(receiver: BroadcastReceiver) {
        // Only intents whose action is ACTION reach the receiver, and sync sends exactly that
        // action. Each subscribe should be matched by an unsubscribe.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, INTENT_FILTER)
    }

    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

// endregion Broadcasting

// --------------------------------------------------------------------------------------
// region Sync
// --------------------------------------------------------------------------------------

    fun sync() {
        // The festival, edition and child edition ids are read once and reused for every page
        // request.
        val festivalId = Api.festival(context)
        val editionId = Api.edition(context)
        val childEditionId = Api.childEdition(context)

        try {
            // The callbacks below share this list, which collects playlists across all pages.
            val result = ArrayList<Playlist>()

            object : PagedCall<Playlist>() {
                override fun onCall(page: Int): ApiResult<Playlist> {
                    // Page 1 is requested with a null page parameter, and later pages pass their
                    // number.
                    return playlistService.getPlaylists(
                        festivalId,
                        editionId,
                        childEditionId,
                        if (page == 1) null else page
                    )
                }

                override fun onReceivedObject(
                    content: Playlist,
                    latestLocalChangeDate: Calendar?
                ): Boolean {
                    // A playlist already collected (by equals) is skipped and reported with true.
                    // A new one is added and reported with false.
                    if (result.contains(content)) {
                        return true
                    }

                    result.add(content)

                    return false
                }

                override fun onFailure(page: Int, error: RetrofitError) {
                    super.onFailure(page, error)

                    // A failure on any page discards everything collected so far.
                    result.clear()
                }

                override fun onCompleted() {
                    super.onCompleted()

                    // Delete and save tracks also for playlists
                    val trackRepository =
                        getRepository(MusicTrack::class.java) as MusicTrackRepository
                    // Both tables are emptied before inserting, so afterwards the stored data
                    // holds only this sync's results.
                    trackRepository.deleteAll()

                    val playlistRepository =
                        getRepository(MusicPlaylist::class.java) as MusicPlaylistRepository
                    playlistRepository.deleteAll()

                    val splited = splitToPlaylistAndTracks(result)
                    val playlists = splited.first
                    val tracks = splited.second

                    result.clear()

                    // Tracks are filtered on their own flags, independent of their playlist's
                    // publication. A stored track of an unpublished playlist is later left out by
                    // loadPlaylistsWithTracksFromDB, because no playlist matches its key.
                    tracks.filter { it.isComplete() && it.published }.forEach {
                        trackRepository.addOrReplace(it)
                    }

                    playlists.filter { it.published }.forEach {
                        playlistRepository.addOrReplace(it)
                    }

                    // Broadcast the latest data update
                    val i = Intent(ACTION)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i)
                }
            }.start(context, Playlist::class.java, "playlists")
        } catch (e: Exception) {
            // Exceptions thrown while starting the paged call are logged and swallowed, so sync
            // never throws.
            ServiceProvider.get(CrashLoggingService::class.java).logException(e)
        }
    }

// endregion Sync

// --------------------------------------------------------------------------------------
// region Utils
// --------------------------------------------------------------------------------------

    private fun loadPlaylistsWithTracksFromDB(): List<Playlist> {
        val list = ArrayList<Playlist>()
        // The LinkedHashMap keeps playlist keys in the order their first track appears, and the
        // returned list follows that order.
        val tracksByPlaylist = LinkedHashMap<String, ArrayList<MusicTrack>>()

        getTracks().forEach {
            val trackExternalPlaylistId = it.playlistId
            val playlistTracks = tracksByPlaylist[trackExternalPlaylistId] ?: ArrayList<MusicTrack>().also {
                tracksByPlaylist[trackExternalPlaylistId] = it
            }

            playlistTracks.add(it)
        }

        tracksByPlaylist.forEach { entry ->

            getPlaylists().firstOrNull { it.internalPlaylistId == entry.key }?.let { playlist ->

                val tracks = bindImagesFromPlaylist(entry.value, Playlist.fromMusicPlaylist(playlist))
                // The playlist is converted twice: once without tracks to read its images, and
                // once with the image-bound tracks.
                list.add(Playlist.fromMusicPlaylist(playlist, tracks))
            }
        }

        return list
    }

    private fun bindImagesFromPlaylist(
        tracks: List<MusicTrack>,
        playlist: Playlist
    ): List<MusicTrack> {
        val result = ArrayList<MusicTrack>(tracks.size)

        tracks.forEach { track ->
            track.backgroundImage = playlist.playerBackgroundImage?.highest
            track.playerIcoImage = playlist.playerIconImage?.highest

            result.add(track)
        }

        return result
    }

    private fun splitToPlaylistAndTracks(
        playlistWithTracks: List<Playlist>
    ): Pair<List<MusicPlaylist>, List<MusicTrack>> {
        val playlists = ArrayList<MusicPlaylist>()
        val tracks = ArrayList<MusicTrack>()

        playlistWithTracks.forEach { p ->

            playlists.add(MusicPlaylist.fromPlaylist(p))

            p.tracks.forEach { track ->
                track.playlistId = p.id?.let { "$it" } ?: p.title
                track.backgroundImage = p.playerBackgroundImage?.highest
                track.playerIcoImage = p.playerIconImage?.highest

                tracks.add(track)
            }
        }

        return playlists to tracks
    }

// endregion Utils

    companion object {
        /**
         * The class's fully qualified name is used both as the broadcast action and in the filter,
         * so senders and receivers agree on it.
         */
        val ACTION: String = PlaylistDataProvider::class.java.name
        val INTENT_FILTER: IntentFilter = IntentFilter(ACTION)
    }
}
