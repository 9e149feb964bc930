/*
 * Turns deep-link URIs into lineup screens, choosing by host. "lineup" builds a LineupFragment
 * with an optional numeric day id taken from the path and a nav title taken from the query.
 * "artists" builds an ArtistsFragment only when the path is empty. Any other host falls through to
 * the IModule default.
 */
package com.briterio.lineup

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.lineup.presentation.ArtistsFragment
import com.briterio.lineup.presentation.LineupFragment

internal class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        when (uri.host) {

            "lineup" -> {
                val fragment = LineupFragment()
                val args = Bundle()

                // Parse the date in case we're linked to a specific date
                val day = uri.path?.removePrefix("/")
                // isDigitsOnly is also true for an empty string, so the isNotEmpty check is what
                // skips a bare "/" path; a path of "/12" stores 12 under KEY_DAY_ID.
                if (day != null && TextUtils.isDigitsOnly(day) && day.isNotEmpty()) {
                    args.putInt(LineupFragment.KEY_DAY_ID, day.toInt())
                }

                // Set a navigation title if we have one
                uri.getQueryParameter("nav_title")
                    ?.let { args.putString("nav_title", it) }
                fragment.arguments = args
                return fragment
            }

            "artists" -> {
                if (uri.path.isNullOrEmpty()) {
                    // The caller's options bundle, when given, becomes the fragment arguments
                    // itself, so nav_title is written into that same bundle.
                    val args = options ?: Bundle()

                    // Set a navigation title if we have one
                    uri.getQueryParameter("nav_title")
                        ?.let { title -> args.putString("nav_title", title) }

                    val fragment = ArtistsFragment().apply { arguments = args }

                    return fragment
                }
                // An artists URI with any path returns null rather than deferring to the default
                // open.
                return null
            }

        }

        return super.open(context, uri, options)
    }
}
