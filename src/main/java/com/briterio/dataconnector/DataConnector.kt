/*
 * Base class for a connector that receives app lifecycle, screen, event and favorite
 * notifications; every hook is an empty default, so a subclass overrides only what it needs.
 */
package com.briterio.dataconnector

import android.content.Context
import android.net.Uri
import android.os.Bundle

abstract class DataConnector {

    val userProperties = mutableMapOf<String, Any>()

    open fun initialize(context: Context) {

    }

    open fun requireSync() {

    }

    open fun onAppLaunched() {

    }

    open fun onAppEnterForeground() {
    }

    open fun onAppLeaveForeground() {
    }

    open fun trackScreenName(name: String, properties: Map<String, Any>? = null) {
    }

    open fun trackEvent(name: String, properties: Map<String, Any>? = null) {
    }

    /**
     * Returns false unless overridden, so a connector declines every deep link by default.
     */
    open fun canHandleDeepLink(context: Context, uri: Uri, options: Bundle?): Boolean {
        return false
    }

    open fun setFavorited(performanceId: String, isFavorited: Boolean) {

    }
}
