/*
 * handle starts whatever intent getIntent builds and reports whether it started one. getIntent
 * here returns null for every URI, so handle always returns false without starting anything.
 */
package com.briterio.ticketscanner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.briterio.base.INavigationManager

class NavigationManager : INavigationManager {

    override fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent? {
        return null
    }

    override fun handle(
        context: Context,
        uri: Uri,
        options: Bundle?,
        vararg transitionViews: View?
    ): Boolean {
        val intent = getIntent(context, uri, options)
        // A true result means an activity was launched.
        return if (intent != null) {
            context.startActivity(intent)
            true
        } else {
            false
        }
    }
}
