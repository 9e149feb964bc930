/*
 * Defines the hooks a feature module can implement; every method has a no-op or empty default, so
 * a module overrides only the ones it needs.
 */
package com.briterio.base

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.view.CoreFragment
import com.briterio.intake.IntakeStep
import com.briterio.settings.SettingsItem

interface IModule {

    companion object {
        const val MUSIC_LOGIN_STATUS = "musicloginstatus"
        const val MUSIC_PREMIUM_STATUS = "musicpremiumstatus"
        const val BEATSWITCH_SEND_ACCESSTOKEN = "beatswitchsendaccesstoken"}

    fun onCreate(context: Context) {}

    fun onCreateWithUi(context: Context) {}

    fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? { return null }

    fun handleData(context: Context, key: String?, data: Map<String, Any>) {}

    /**
     * The default returns null for every key, so callers must handle a missing value.
     */
    fun <T> getData(context: Context, key: String): T? { return null }

    fun getIntakeSteps(context: Context): List<IntakeStep> { return emptyList() }

    fun getSettingItems(context: Context): List<SettingsItem> { return emptyList() }

    /**
     * The preferences file is named after the implementing class's full name, giving each module
     * class its own private store.
     */
    fun getModuleSharedPrefs(context: Context) = context.getSharedPreferences(this::class.java.name, Context.MODE_PRIVATE)
}
