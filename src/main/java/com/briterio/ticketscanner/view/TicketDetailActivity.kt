/*
 * Reads the ticket id from the launching intent through the ActivityExtras delegate and sets the
 * wallet title. It then opens the detail fragment in its container, handing the id on as the
 * fragment's own ticketId.
 */
package com.briterio.ticketscanner.view

import android.os.Bundle

import co.selrania.android.navigation.kotlin.ActivityExtras
import co.selrania.android.navigation.kotlin.open

import com.briterio.base.view.CoreDetailActivity
import com.briterio.ticketscanner.R

/**
 * Shows one stored ticket: hosts TicketDetailFragment for the ticket given as `ticketId`.
 */
class TicketDetailActivity : CoreDetailActivity() {

    var ticketId: String? by ActivityExtras()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ticketscanner_activity_detail)
        setToolbarTitle(getString(R.string.wallet_title))

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // Copied to a local because inside the open block ticketId refers to the fragment's
            // property; a null id leaves the fragment's ticketId unset.
            val id = ticketId
            supportFragmentManager.open(R.id.fragment_container, TicketDetailFragment::class) {
                id?.let { ticketId = it }
            }
        }
    }
}
