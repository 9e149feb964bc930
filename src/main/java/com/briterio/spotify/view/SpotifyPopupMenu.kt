/*
 * A popup menu that rebuilds its items from its public fields each time it is shown, offering to
 * save or follow a playlist, add a track to a playlist, and open a track or artist in the Spotify
 * app. Each item returned by menu.add is mapped to a lambda, and the click listener set in init
 * runs the lambda for the clicked item. Callers must set the fields before calling show. The
 * playlist actions check authentication again, run their network call on an AsyncTask and then
 * show a success or login-error dialog.
 */
package com.briterio.spotify.view

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu

import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.OpenAppUtil
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.spotify.R
import com.briterio.spotify.model.SpotifyClient
import com.briterio.spotify.model.playlists.SpotifyApiManager

class SpotifyPopupMenu(val context: Context, anchor: View) : PopupMenu(ContextThemeWrapper(context, R.style.Theme_AppCompat_Light), anchor) {

    /**
     * Values for createPlaylist: NONE leaves out the playlist item, CREATE offers saving a new
     * playlist, and any other value, including the default SAVE, offers following one.
     */
    val NONE = -1
    val SAVE = 0
    val CREATE = 1

    var trackingClass: String? = null
    var createPlaylist = SAVE
    var trackId: String? = null
    var trackName: String? = null
    var artistId: String? = null
    var artistName: String? = null

    /**
     * Keyed by the MenuItem instances created in show, so a click can be matched to its action;
     * cleared together with the menu on every show.
     */
    private val listeners = HashMap<MenuItem, () -> Unit>()

    init {
        // Returns true only when the clicked item has a registered lambda, so unknown items are
        // reported as not handled.
        setOnMenuItemClickListener { item ->
            listeners[item]?.let {
                it()
                true
            } ?: false
        }
    }

    override fun show() {
        // Both are cleared first so that calling show again does not duplicate items or keep
        // lambdas for removed items.
        listeners.clear()
        menu.clear()

        // Save/Follow the playlist
        if(createPlaylist != NONE) {

            val spotifyClient = SpotifyClient.from(context)
            val authenticator = spotifyClient.authenticator
            // The item is added only if the user is authenticated when the menu opens; the click
            // handlers check again before doing any work.
            if (authenticator.isAuthenticated) {
                val title = if(createPlaylist == CREATE) R.string.audioplayer_options_save_playlist else R.string.audioplayer_options_follow_playlist
                // The lambda reads createPlaylist when clicked, so changing the field after show
                // changes which action runs.
                listeners[menu.add(title)] = {
                    if(createPlaylist == CREATE) {
                        createPlaylist()
                    }
                    else {
                        followPlaylist(context)
                    }
                    dismiss()
                }
            }
        }


        // Add track to playlist
        if(!trackId.isNullOrEmpty()) {
            val spotifyClient = SpotifyClient.from(context)
            val authenticator = spotifyClient.authenticator
            if (authenticator.isAuthenticated) {
                // The lambda reads trackId when clicked and passes it to the activity under the
                // extra key "trackId".
                listeners[menu.add(R.string.audioplayer_options_add_to_playlist)] = {
                    val intent = Intent(context, SpotifyAddToPlaylistActivity::class.java)
                    intent.putExtra("trackId", trackId)
                    context.startActivity(intent)
                    dismiss()
                }
            }
        }


        // Open Spotify track
        if(!trackId.isNullOrEmpty()) {
            // For example, a trackId of "abc" becomes the URI "spotify:track:abc".
            listeners[menu.add(R.string.audioplayer_options_open_track)] = {
                openInSpotify("spotify:track:$trackId")
                dismiss()
            }
        }

        // Open Spotify Artist
        if(!artistId.isNullOrEmpty()) {
            listeners[menu.add(R.string.audioplayer_options_open_artist)] = {
                openInSpotify("spotify:artist:$artistId")
                dismiss()
            }
        }


        super.show()
    }

    private fun openInSpotify(spotifyId: String) {
        // Hands the package name and URI to OpenAppUtil, which decides how the app is opened.
        OpenAppUtil.openApp(context, "com.spotify.music", spotifyId)
    }

    private fun followPlaylist(context: Context) {
        val spotifyClient = SpotifyClient.from(context)
        val authenticator = spotifyClient.authenticator
        if (!authenticator.isAuthenticated) {
            showLoginError(context)
            return
        }

        // doInBackground returns false when no edition or no SpotifyApiManager is available.
        // onPostExecute then shows the login error for any false result, whatever the cause.
        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg voids: Void): Boolean {
                val edition = DataProviders.from(context).get(EditionDataProvider::class.java)!!.edition
                        ?: return false
                val mgr = DataProviders.from(context).get(SpotifyApiManager::class.java)
                return mgr != null && mgr.followFestivalPlaylist(edition.playlist_uri!!)
            }

            override fun onPostExecute(success: Boolean) {
                if (success) {
                    showFollowSuccess(context)
                } else {
                    showLoginError(context)
                }
            }
        }.execute()
    }

    private fun createPlaylist() {
        val spotifyClient = SpotifyClient.from(context)
        val authenticator = spotifyClient.authenticator
        if (!authenticator.isAuthenticated) {
            showLoginError(context)
            return
        }

        // Runs the same way as in followPlaylist but needs no edition; any false result, including
        // a missing manager, shows the login error.
        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg voids: Void): Boolean {
                val mgr = DataProviders.from(context).get(SpotifyApiManager::class.java)
                return mgr != null && mgr.createFestivalPlaylist()
            }

            override fun onPostExecute(success: Boolean) {
                if (success) {
                    showCreateSuccess()
                } else {
                    showLoginError(context)
                }
            }
        }.execute()
    }


    private fun showLoginError(context: Context) {
        // OK opens the app's "settings" path through CoreApp's URI builder, while the negative
        // button only closes the dialog.
        AlertDialog.Builder(context, R.style.AppDialog)
                .setTitle(R.string.authenticate_spotify_alert_notify_title)
                .setMessage(R.string.authenticate_spotify_alert_notify_body)
                .setPositiveButton(R.string.general_alert_btn_ok) { di, i -> CoreApp.from(context).open(context, CoreApp.from(context).uriBuilder.setPath("settings").build()) }
                .setNegativeButton(R.string.authenticate_spotify_alert_notify_btn_cancel, null)
                .show()
    }

    private fun showFollowSuccess(context: Context) {
        AlertDialog.Builder(context, R.style.AppDialog)
                .setTitle(R.string.playlists_alert_playlist_spotify_followed_title)
                .setMessage(R.string.playlists_alert_playlist_spotify_followed_body)
                .setPositiveButton(R.string.playlists_alert_playlist_spotify_followed_btn_ok, null)
                .show()
    }

    private fun showCreateSuccess() {
        // Uses the menu's own context property, unlike the other dialog methods, which take a
        // context parameter.
        AlertDialog.Builder(context, R.style.AppDialog)
                .setTitle(R.string.favourites_artists_alert_playlist_spotify_created_title)
                .setMessage(R.string.favourites_artists_alert_playlist_spotify_created_body)
                .setPositiveButton(R.string.favourites_artists_alert_playlist_spotify_created_btn_ok, null).show()
    }
}
