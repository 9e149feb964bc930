/*
 * Backs Storage with the app's default SharedPreferences, fetched lazily on first use. Writes go
 * through the set extension, and remove and clear apply their edits asynchronously.
 */
package com.briterio.core

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PrefsStorage(val context: Context) : Storage {

    private val prefs by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    override fun store(key: String, value: String?) {
        prefs.set(key, value)
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun getString(key: String, defaultValue: Any?): String? {
        // The default is used only if it is a String; any other default becomes null.
        return prefs.getString(key, defaultValue as? String)
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }
}
