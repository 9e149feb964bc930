/*
 * Two background calls on the Spotify Web API drive this screen. loadPlaylists fetches the user's
 * profile and every page of their playlists on open, and a tap runs addTrack for the chosen
 * playlist. Each call builds its own service with the current access token. The playlists list and
 * the adapter are filled together in the same order, so a list position picks the matching
 * playlist. Failures are logged and shown as a toast; a failed load closes the screen, while a
 * failed add leaves it open.
 */
package com.briterio.spotify.view

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.spotify.R
import com.briterio.spotify.model.SpotifyClient

import kaaes.spotify.webapi.android.SpotifyApi
import kaaes.spotify.webapi.android.SpotifyService
import kaaes.spotify.webapi.android.models.PlaylistSimple

/**
 * Lists the logged-in user's own Spotify playlists; choosing one adds the track of the extra
 * "trackId" (a Spotify track id) to it and closes the screen.
 */
class SpotifyAddToPlaylistActivity : Activity() {

    /**
     * Parallel to the adapter's names, and touched only on the main thread, in onPostExecute and
     * the click listener.
     */
    private val playlists = ArrayList<PlaylistSimple>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spotify_activity_addtoplaylist)

        val trackId = intent.getStringExtra("trackId")
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        val list = findViewById<ListView>(R.id.list)
        // Shown while the adapter is empty, both during loading and when the user owns no
        // playlists.
        list.emptyView = findViewById<TextView>(R.id.txt_empty)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> addTrack(playlists[position], trackId) }

        loadPlaylists()
    }

    private fun service(): SpotifyService {
        // A new API client for every call, so each request carries the token stored at that
        // moment.
        return SpotifyApi().setAccessToken(SpotifyClient.from(this).authenticator.accessToken).service
    }

    private fun loadPlaylists() {
        object : AsyncTask<Void, Void, List<PlaylistSimple>?>() {
            override fun doInBackground(vararg params: Void): List<PlaylistSimple>? {
                return try {
                    val service = service()
                    val me = service.me
                    // Tracks can only be added to the user's own playlists.
                    val own = ArrayList<PlaylistSimple>()
                    var offset = 0
                    do {
                        // Pages are requested by offset, starting at 0 and advancing by the number
                        // of items just received; after a first page of 20 items, the next call
                        // starts at offset 20.
                        val page = service.getMyPlaylists(mapOf<String, Any>(SpotifyService.OFFSET to offset))
                        // The offset counts every item, owned or not, so the filtering neither
                        // skips nor repeats pages.
                        own.addAll(page.items.filter { it.owner?.id == me.id })
                        offset += page.items.size
                    } while (page.next != null && page.items.isNotEmpty())
                    own
                } catch (e: Exception) {
                    ServiceProvider.get(LoggingService::class.java).log(e)
                    // Null marks failure for onPostExecute, unlike an empty list, which means the
                    // user owns no playlists.
                    null
                }
            }

            override fun onPostExecute(result: List<PlaylistSimple>?) {
                if (result == null) {
                    // No playlist is involved yet, so the placeholder is replaced by an empty
                    // string.
                    showMessage(R.string.spotify_addtoplaylist_error, "")
                    finish()
                    return
                }
                playlists.addAll(result)
                adapter.addAll(result.map { it.name })
            }
        }.execute()
    }

    private fun addTrack(playlist: PlaylistSimple, trackId: String?) {
        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void): Boolean {
                return try {
                    // The track goes into the request body as a one-element uris list, built from
                    // the bare track id.
                    service().addTracksToPlaylist(playlist.owner.id, playlist.id, null, mapOf<String, Any>("uris" to listOf("spotify:track:$trackId")))
                    true
                } catch (e: Exception) {
                    ServiceProvider.get(LoggingService::class.java).log(e)
                    false
                }
            }

            override fun onPostExecute(success: Boolean) {
                if (success) {
                    showMessage(R.string.spotify_addtoplaylist_added, playlist.name)
                    finish()
                } else {
                    showMessage(R.string.spotify_addtoplaylist_error, playlist.name)
                }
            }
        }.execute()
    }

    private fun showMessage(text: Int, playlistName: String?) {
        // The literal {playlist_name} placeholder in the string resource takes the name, and a
        // null name becomes empty.
        Toast.makeText(this, getString(text).replace("{playlist_name}", playlistName ?: ""), Toast.LENGTH_LONG).show()
    }
}
