/*
 * Shows the artist lineup from ArtistDataProvider in an ExploreLineupView, or an empty-state
 * container when the list has no items. It also pads the toolbar for the system window inset and
 * logs an analytics view each time the fragment starts.
 */
package com.briterio.lineup.presentation

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.lineup.R
import com.briterio.lineup.view.ExploreLineupView
import com.briterio.performers.model.provider.ArtistDataProvider
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.ViewState

internal class ArtistsFragment : CoreFragment(R.layout.lineup_fragment_artists) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener pads the toolbar top by the status-bar inset so the title is not drawn
        // under it.
        Insetter.setOnApplyInsetsListener(view) { view: View, insets: WindowInsetsCompat, _: ViewState ->
            requireView().findViewById<Toolbar>(R.id.toolbar).updatePadding(top = insets.systemWindowInsetTop)
        }
        // Asks for insets to be dispatched again so the listener runs now, even if insets were
        // already applied before it was set.
        view.requestApplyInsets()

        // Set a navigation title if we have one
        requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)?.let {
            // The nav_title argument, set by Module from the URI, takes precedence over the
            // default page title.
            it.text = arguments?.getString("nav_title") ?: getString(R.string.artists_page_title)
        }

        val provider = DataProviders.from(requireContext()).get(ArtistDataProvider::class.java)

        // Exactly one of the two views is visible: with zero artists only the empty container
        // shows, otherwise only the list shows.
        val list = provider.lineupArtists
        requireView().findViewById<ExploreLineupView>(R.id.explore_lineup).setCollection(list)
        requireView().findViewById<LinearLayout>(R.id.empty_container).isVisible = (list.size() == 0)
        requireView().findViewById<ExploreLineupView>(R.id.explore_lineup).isVisible = (list.size() !== 0)
    }

    override fun onStart() {
        super.onStart()

        // This runs in onStart, not onViewCreated, so coming back to the screen logs another view.
        Analytics.getAnalytics().trackArtistsView()
    }
}
