/*
 * Shows the list of displayable playlists under a toolbar that is kept clear of the system bar.
 * onViewCreated sets up the insets and the title, then binds the provider's playlist cursor
 * collection to the PlaylistListView and keeps that view in listView. onDestroyView closes the
 * collection, so the collection opened with the view is closed along with it. onStart logs a
 * playlists-view analytics event, and onResume announces a menu item change for the music player
 * module.
 */
package com.briterio.musicplayer.view.radio

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.musicplayer.R
import com.briterio.playlist.model.provider.PlaylistDataProvider
import dev.chrisbanes.insetter.Insetter

class MusicRadioPlaylistsFragment : CoreFragment(R.layout.music_radio_playlists_fragment) {

    var listView: PlaylistListView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Insets are requested right after the listener is set, so the toolbar padding is applied
        // now instead of waiting for the next inset dispatch.
        Insetter.setOnApplyInsetsListener(view, MusicRadioPlaylistsFragmentToolbarInsetsListener(view))
        view.requestApplyInsets()

        // Set title
        view.findViewById<TextView>(R.id.txt_toolbar_title)?.apply {
            // A nav_title argument takes priority; without one, the application name string is
            // shown.
            text = arguments?.getString("nav_title")
                    ?: getString(R.string.applicationName)
        }

        // Obtain a playlist provider and fetch the displayable playlists
        val provider = DataProviders.from(this).get(PlaylistDataProvider::class.java)
        val colPlaylists = provider.getDisplayablePlaylistsCollection()

        // Find the playlist view in the layout, set its collection, and keep a reference
        view.findViewById<PlaylistListView>(R.id.listview).apply {
            setCollection(colPlaylists)
        }.let {
            // Kept so that onDestroyView can close the collection.
            listView = it
        }

    }

    override fun onResume() {
        super.onResume()
        CoreApp.from(context!!).announceMenuitemChange("com.briterio.musicplayer")
    }



    override fun onStart() {
        super.onStart()

        Analytics.getAnalytics().trackPlaylistsView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // If onViewCreated never set the list, nothing is closed.
        listView?.collection?.close()
    }

}
