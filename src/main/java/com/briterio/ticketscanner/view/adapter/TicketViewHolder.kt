/*
 * Wraps a row inflated from the ticketscanner_li_ticket layout, whose root must be a
 * TicketListItem. The adapter calls create for each new row and binds data through ticketListItem.
 */
package com.briterio.ticketscanner.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.view.TicketListItem

class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The cast throws ClassCastException if the layout's root is any other view type.
     */
    val ticketListItem: TicketListItem
        get() = itemView as TicketListItem

    companion object {
        fun create(parent: ViewGroup): TicketViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ticketscanner_li_ticket, parent, false)
            return TicketViewHolder(view)
        }
    }
}
