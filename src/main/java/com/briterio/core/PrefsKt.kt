/*
 * Writes a value into SharedPreferences under a key, picking the put call by the value's runtime
 * type.
 */
@file:JvmName("PrefsKt")

package com.briterio.core

import android.content.SharedPreferences
import androidx.core.content.edit

internal fun SharedPreferences.set(key: String, value: Any?) {
    // Null matches the String? branch first; any type not listed, such as Double, writes nothing,
    // and each write runs in its own edit block, which applies rather than commits by default.
    when (value) {
        is String?  -> edit { putString(key, value) }
        is Int      -> edit { putInt(key, value) }
        is Boolean  -> edit { putBoolean(key, value) }
        is Float    -> edit { putFloat(key, value) }
        is Long     -> edit { putLong(key, value) }
    }
}
