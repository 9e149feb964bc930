package com.briterio.settings

import android.view.View

/**
 * A view a module adds to the settings screen, listed under its section by priority.
 */
data class SettingsItem(
    val section: String?,
    val priority: Int,
    val view: View
)
