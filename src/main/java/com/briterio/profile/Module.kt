/*
 * Routes profile URIs to fragments: host favourites gives a ProfileFragment, host settings gives a
 * SettingsFragment, and any other host goes to the default open. The given options bundle is
 * reused as the arguments, or a new one is made, and any nav_title query value is copied into it.
 */
package com.briterio.profile

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.profile.settings.SettingsFragment
import com.briterio.profile.view.ProfileFragment

class Module: IModule {
    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        return if(uri.host == "favourites") {

            val f = ProfileFragment()

            var args = options
            if (args == null) args = Bundle()

            // The URI fragment picks the starting tab: #performances gives 0 and #places gives 1,
            // while anything else leaves the tab key unset.
            if (uri.fragment == "performances")
                args.putInt("tab", 0)
            else if (uri.fragment == "places")
                args.putInt("tab", 1)

            uri.getQueryParameter("nav_title")?.let {
                args!!.putString("nav_title", it)
            }

            f.arguments = args
            f
        } else if(uri.host == "settings") {
            var args = options
            if(args == null) args = Bundle()

            uri.getQueryParameter("nav_title")?.let {
                args.putString("nav_title", it)
            }

            SettingsFragment().apply {
                arguments = args
            }
        } else
            super.open(context, uri, options)
    }
}
