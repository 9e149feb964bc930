/*
 * Hosts the ticket wallet screen: sets the toolbar title, records a tickets-view analytics event
 * each time the fragment starts, and on API 20 and above moves system window insets into padding.
 * The status bar inset pads the toolbar top and the navigation inset pads the bottom of
 * ticketListView, so content stays clear of system bars.
 */
package com.briterio.ticketscanner.view

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding

import com.briterio.base.analytics.Analytics
import com.briterio.base.view.CoreFragment
import com.briterio.ticketscanner.R

import dev.chrisbanes.insetter.Insetter

import kotlinx.android.synthetic.main.ticketscanner_fragment.*

class TicketFragment : com.briterio.base.view.CoreFragment(R.layout.ticketscanner_fragment) {

    // Looked up on each access; null before the view exists or after it is destroyed.
    private val toolbar
        get() = view?.findViewById<Toolbar>(R.id.toolbar)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.txt_toolbar_title).setText(R.string.wallet_title)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Turned off so the toolbar's top padding comes only from the inset listener below and
            // is not applied twice.
            toolbar?.fitsSystemWindows = false

            Insetter.setOnApplyInsetsListener(view) { _, insets, _ ->
                toolbar?.updatePadding(
                        top = insets.systemWindowInsetTop
                )
                ticketListView.updatePadding(bottom = insets.systemWindowInsetBottom)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Analytics.getAnalytics().trackTicketsView()
    }

}
