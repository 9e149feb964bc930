/*
 * Routes a uri whose host is "staticmap" to a new StaticMapFragment and copies its optional
 * nav_title query parameter into the fragment's arguments. Any other host goes to the IModule
 * default open.
 */
package com.briterio.basicmap

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.basicmap.view.StaticMapFragment

class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        return when (uri.host) {
            "staticmap" -> {
                StaticMapFragment()
                    .apply {
                        arguments = Bundle()
                            .apply {
                                // Without the query parameter, the arguments bundle stays empty
                                // rather than holding a null title.
                                uri.getQueryParameter("nav_title")
                                    ?.let { title -> putString("nav_title", title) }
                            }
                    }
            }
            else -> super.open(context, uri, options)
        }
    }

}
