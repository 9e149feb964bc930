/*
 * Supplies this module's navigation manager, which declines every uri: handle always reports false
 * and getIntent always returns null.
 */
package com.briterio.syncfavorites

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.briterio.base.INavigationManager

class NavigationManager : INavigationManager {

    override fun handle(context: Context, uri: Uri, options: Bundle?, vararg transitionViews: View): Boolean {
        return false
    }

    override fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent? {
        return null
    }
}
