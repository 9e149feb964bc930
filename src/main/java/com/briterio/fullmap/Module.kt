package com.briterio.fullmap

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.fullmap.view.MapSelectorFragment

/**
 * Any URI whose host is not "dynamicmap" yields null, so another module can take it.
 */
class Module : IModule {
    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if ("dynamicmap" == uri.host) {
            // If we have a data, transfer it to the args of the fragment
            val bundle = Bundle()

            // The path is checked without its leading slash, and a last segment that does not parse
            // as an Int is ignored.
            if (uri.path?.removePrefix("/")?.startsWith("poi") == true && uri.lastPathSegment != null) {
                uri.lastPathSegment!!.toIntOrNull()?.let { bundle.putInt("id", it) }
            } else if (uri.path?.removePrefix("/")?.startsWith("friend") == true && uri.lastPathSegment != null) {
                bundle.putString("friend_name", uri.lastPathSegment)
            } else if (uri.lastPathSegment != null && uri.lastPathSegment == "ar") {
                bundle.putBoolean("open_ar", true)
            }

            // With no recognised path the fragment still gets an empty argument bundle.
            val fragment = MapSelectorFragment()
            fragment.arguments = bundle

            return fragment
        }

        return null
    }
}
