/*
 * Opens the explore screen for URIs whose host is "pois", passing an optional numeric id and a
 * navigation title to the fragment as arguments. Any other host is handed to the default IModule
 * handling.
 */
package com.briterio.explore

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.explore.view.ExploreFragment

class Module: IModule {

	override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
		if (uri.host == "pois") {
			val fragment = ExploreFragment()
			val args = Bundle()

			val path = uri.path
			if (!path.isNullOrEmpty()) {
				// the path always starts with '/', so the id is taken from the last segment
				val lastSegment = uri.lastPathSegment
				// For example, a last segment of "42" stores id 42, a non-numeric segment stores
				// nothing, and toIntOrNull drops digit strings too large for an Int.
				if (lastSegment != null && lastSegment.isNotEmpty() && TextUtils.isDigitsOnly(lastSegment)) {
					val id = lastSegment.toIntOrNull()
					if (id != null) {
						args.putInt("id", id)
					}
				}
			}

			// The title is copied only when the query parameter is present.
			val title = uri.getQueryParameter("nav_title")
			if (title != null) {
				args.putString("nav_title", title)
			}

			fragment.arguments = args
			return fragment
		}

		return super.open(context, uri, options)
	}
}
