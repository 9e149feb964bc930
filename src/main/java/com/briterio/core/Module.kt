/*
 * Registers a module that forwards every IModule call to the interface defaults except open. For a
 * URI whose host is "more", open returns a MoreFragment whose arguments are the given options
 * bundle. Any other host is left to the default open.
 */
package com.briterio.core

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.tabs.more.MoreFragment
import com.briterio.base.view.CoreFragment
import com.briterio.intake.IntakeStep
import com.briterio.settings.SettingsItem

class Module : IModule {

    override fun <T> getData(context: Context, key: String): T? =
            super.getData(context, key)

    override fun getIntakeSteps(context: Context): List<IntakeStep> =
            super.getIntakeSteps(context)

    override fun getModuleSharedPrefs(context: Context): SharedPreferences? =
            super.getModuleSharedPrefs(context)

    override fun getSettingItems(context: Context): List<SettingsItem> =
            super.getSettingItems(context)

    override fun handleData(context: Context, key: String?, data: Map<String, Any>) =
            super.handleData(context, key, data)

    override fun onCreate(context: Context) =
            super.onCreate(context)

    override fun onCreateWithUi(context: Context) =
            super.onCreateWithUi(context)

    /**
     * Routing is by host only, so path and query do not affect the choice; e.g. a URI with host
     * "more" yields a new MoreFragment on each call.
     */
    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? =
            when (uri.host) {
                HOST_MORE -> MoreFragment().apply { arguments = options }

                else -> super.open(context, uri, options)
            }

    companion object {

        /**
         * Host value matched by open to show the MoreFragment.
         */
        const val HOST_MORE = "more"
    }
}
