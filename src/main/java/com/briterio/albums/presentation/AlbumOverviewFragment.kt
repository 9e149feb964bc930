/*
 * Shows the albums from the album data provider in a list, and leaves the screen at once when
 * there are none. It sets the toolbar title, hands the albums to the list view, and pads the
 * toolbar and list for the system window insets. On each resume it announces the albums menu item
 * to the app and records an analytics view event.
 */
package com.briterio.albums.presentation

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import co.selrania.android.ui.widget.NoveTextView

import com.briterio.albums.R
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.albums.view.AlbumsListView
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class AlbumOverviewFragment : CoreFragment(R.layout.albums_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If getAll returns an empty list, the fragment asks the activity to go back and returns
        // before any view is bound or any inset listener is set.
        val albums = DataProviders.from(this).get(AlbumDataProvider::class.java)!!.getAll()
        if (albums.isEmpty()) {
            activity?.onBackPressed()
            return
        }

        // The "nav_title" argument is used when present; with no arguments or no such key, the
        // albums_title string is shown instead.
        val navTitle = arguments?.getString("nav_title")?: getString(R.string.albums_title)
        requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title).text = navTitle
        requireView().findViewById<AlbumsListView>(R.id.listview).setCollection(albums)
        // This is read before the inset listener is registered, so it holds the layout's own
        // padding rather than a value already raised by an inset.
        val listInitialPaddingBottom = requireView().findViewById<AlbumsListView>(R.id.listview).paddingBottom

        // The toolbar's own system-window fitting is switched off, so the top inset reaches it
        // only as padding from the listener below.
        view.findViewById<Toolbar>(R.id.toolbar)?.apply { fitsSystemWindows = false }
        Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
            override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                requireView().findViewById<Toolbar>(R.id.toolbar)?.updatePadding(top = insets.systemWindowInsetTop)
                // The bottom inset is added to the list's initial bottom padding, so each new
                // inset pass replaces the padding rather than adding to it again.
                requireView().findViewById<AlbumsListView>(R.id.listview).updatePadding(bottom = insets.systemWindowInsetBottom + listInitialPaddingBottom)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Announce menu item change
        CoreApp.from(context!!).announceMenuitemChange("com.briterio.albums")

        // Tracking
        Analytics.getAnalytics().trackAlbumsView()
    }

}
