/*
 * Shows the stored tickets in a list, or an empty placeholder when there are none, and has a scan
 * button that opens the scan screen. Tickets are reloaded each time the window becomes visible.
 * While it is visible, any broadcast carrying ACTION_UPDATE also triggers a reload. The receiver
 * is registered on becoming visible and unregistered when hidden, with a flag keeping the two
 * calls paired.
 */
package com.briterio.ticketscanner.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.navigation.kotlin.startActivity
import co.selrania.android.ui.util.onClick
import com.briterio.base.model.provider.DataProviders
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.briterio.ticketscanner.view.adapter.TicketAdapter

class TicketListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object {
        /**
         * Broadcasting an intent with this action while the view is visible makes it reload
         * tickets.
         */
        const val ACTION_UPDATE = "TicketListView.UPDATE"
    }

    /**
     * Stops the receiver being registered twice, and stops unregisterReceiver being called on a
     * receiver that isn't registered, which Android rejects with an exception.
     */
    private var isReceiverRegistered = false
    private val ticketDataProvider = DataProviders.from(context).get(TicketDataProvider::class.java)
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadData()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<FrameLayout>(R.id.btnScan).onClick {
            context.startActivity(TicketScanActivity::class)
        }
    }

    private fun loadData() {
        val tickets = ticketDataProvider.getTickets().toMutableList()
        // The empty case only swaps visibility and leaves any earlier adapter attached to the
        // hidden list.
        if (tickets.isEmpty()) {
            findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            // A new adapter over a fresh copy of the tickets replaces the old one on every reload.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = TicketAdapter(tickets)
            findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        // Every change to VISIBLE reloads, even when the receiver is already registered.
        if (visibility == View.VISIBLE) {
            loadData()

            if (!isReceiverRegistered) {
                context.registerReceiver(receiver, IntentFilter(ACTION_UPDATE))
                isReceiverRegistered = true
            }
        } else {
            if (isReceiverRegistered) {
                context.unregisterReceiver(receiver)
                isReceiverRegistered = false
            }
        }
    }
}
