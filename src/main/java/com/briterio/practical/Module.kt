/*
 * Routes URIs whose host is "practical" to the practical screens. Any other host, and a first path
 * segment that is not a decimal integer, go to the default module behaviour. onCreate fetches the
 * data provider once, and open relies on it for numeric ids, so onCreate must run first. An item
 * with a link runs that link and opens no screen; otherwise a PracticalFragment receives the
 * bundle built from the options and the URI.
 */
package com.briterio.practical

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.practical.presentation.PracticalFragment

/**
 * Module that opens the practical information screens.
 */
class Module : IModule {
    private lateinit var practicalDataProvider: PracticalDataProvider

    override fun onCreate(context: Context) {
        super.onCreate(context)
        practicalDataProvider = DataProviders.from(context).get(PracticalDataProvider::class.java)
    }

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if ("practical" != uri.host)
            return super.open(context, uri, options)

        /* Get the arguments from the URI */
        val bundle = options ?: Bundle()

        // nav_title is written only when the URI has one, so a title already in the options is
        // otherwise kept.
        val navigationTitle = uri.getQueryParameter("nav_title")
        if (navigationTitle != null)
            bundle.putString("nav_title", navigationTitle)

        /* Get the practical id from the URI */
        val pathSegments = uri.getPathSegments()
        if (pathSegments.size != 0) {
            val practicalId = pathSegments[0]

            val data = DataProviders.from(context).get(PracticalDataProvider::class.java)!!.find(practicalId)
            // An item whose title contains "credits" in any case and whose body is empty or
            // missing opens no screen.
            if (data != null && data.body.isNullOrEmpty() && data.title?.contains("credits", true) == true)
                return null

            // A first path segment that is not a decimal integer falls through to the default
            // module behaviour.
            val id = practicalId.toIntOrNull(10) ?: return super.open(context, uri, options)
            bundle.putInt("id", id)

            val practical = practicalDataProvider.find(id.toString())
            val link = practical?.link
            if (link != null) {
                link.executeAction(context)
                return null
            }
        }

        val fragment = PracticalFragment().apply {
            arguments = bundle
        }
        return fragment
    }
}
