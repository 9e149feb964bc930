/*
 * Builds a ScheduleFragment for schedule links, with a day id taken from the path and a navigation
 * title taken from the query. The caller's options are not passed on to the fragment.
 */
package com.briterio.schedule

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.schedule.presentation.ScheduleFragment

/**
 * Routes schedule links (`schedule[/<dayId>][?nav_title=]`) to the timetable; any other host falls
 * through to the default module handling.
 */
internal class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if (uri.host == "schedule") {
            val args = Bundle()

            // Only a non-empty, all-digit path becomes a day id
            val day = uri.path?.removePrefix("/")
            // isDigitsOnly is true for an empty string, hence the extra length check. Example: /12
            // gives day 12, while /abc and / give no day.
            if (day != null && TextUtils.isDigitsOnly(day) && day.isNotEmpty()) {
                args.putInt(ScheduleFragment.KEY_DAY_ID, day.toInt())
            }

            uri.getQueryParameter("nav_title")
                ?.let { args.putString("nav_title", it) }

            return ScheduleFragment().apply { arguments = args }
        }

        return super.open(context, uri, options)
    }
}
