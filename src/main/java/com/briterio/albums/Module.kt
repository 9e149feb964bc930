/*
 * Turns "albums" URIs into fragments. A numeric first path segment opens the detail screen for
 * that album, and a path with no segments opens the overview. Any other host goes to the IModule
 * default.
 */
package com.briterio.albums

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.albums.presentation.AlbumDetailFragment
import com.briterio.albums.presentation.AlbumOverviewFragment
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment

class Module : IModule {
    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if ("albums" == uri.host) {
            val pathSegments = uri.pathSegments
            if (pathSegments.size != 0) {
                // The first path segment must be a base-10 integer, otherwise the URI falls
                // through to the default module behaviour.
                val albumId = pathSegments[0].toIntOrNull(10) ?: return super.open(context, uri, options)
                // For a URI with host albums and path /42, the detail fragment receives 42 under
                // the key "albumId".
                return AlbumDetailFragment().apply {
                    arguments = Bundle().apply {
                        putInt("albumId", albumId)
                    }
                }

            } else {
                val fragment = AlbumOverviewFragment()
                // If options is null, arguments stays null and the nav_title query parameter is
                // skipped by the safe call below.
                fragment.arguments = options
                uri.getQueryParameter("nav_title")?.let {
                    fragment.arguments?.putString("nav_title", it)
                }
                return fragment
            }
        }
        return super.open(context, uri, options)
    }
}
