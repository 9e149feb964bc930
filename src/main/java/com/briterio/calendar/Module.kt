/*
 * Routes a uri whose host is "calendar" to a new CalendarFragment. The uri path becomes the day id
 * to preselect, and an optional nav_title query parameter is copied into the arguments. Any other
 * host goes to the IModule default open.
 */
package com.briterio.calendar

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.calendar.presentation.CalendarFragment

class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        return when (uri.host) {
            "calendar" -> {
                CalendarFragment()
                    .apply {
                        arguments = Bundle()
                            .apply {
                                val date = uri.path?.removePrefix("/")
                                // The path "/12" becomes "12" and is stored as day id 12. A path
                                // with other characters, or an empty one, stores nothing, so
                                // CalendarFragment falls back to -1. isDigitsOnly is true for an
                                // empty string, which is why the separate isNotEmpty check is
                                // needed.
                                if (date != null && TextUtils.isDigitsOnly(date) && date.isNotEmpty()) {
                                    putInt(CalendarFragment.KEY_DAY_ID, date.toInt())
                                }

                                uri.getQueryParameter("nav_title")?.let { title ->
                                    putString("nav_title", title)
                                }
                            }
                    }
            }
            else -> super.open(context, uri, options)
        }
    }
}
