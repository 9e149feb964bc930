/*
 * Supplies the ticket list view for the widget key "profile_tickets_widget" and returns null for
 * any other key, including null.
 */
package com.briterio.ticketscanner

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class WidgetFactory : com.briterio.base.WidgetFactory {

    override fun init(context: Context) {}

    override fun build(context: Context, widget: String?, parentView: ViewGroup?, params: Bundle?): View? {
        // Inflated with attachToRoot false and then added by hand. The returned view is therefore
        // the inflated root, and it joins parentView only when parentView is non-null.
        return if (widget == "profile_tickets_widget") {
            LayoutInflater.from(context)
                .inflate(R.layout.ticketscanner_view_list, parentView, false)
                .also {
                    parentView?.addView(it)
                }
        } else {
            null
        }
    }
}
