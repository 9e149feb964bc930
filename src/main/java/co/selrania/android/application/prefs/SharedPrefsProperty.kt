/*
 * Stores a delegated property in SharedPreferences under a key built from the owner and the
 * property. Reads and writes both resolve the same preferences file and key first, and writes go
 * through an editor applied asynchronously.
 */
package co.selrania.android.application.prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPrefsProperty<in T : Any, U>(
    private val key: String? = null,
    private val prefsFile: String? = null,
    context: Context? = null
) : ReadWriteProperty<T, U> {


    /**
     * Only the application context is kept. With none, the owner itself must be a Context or
     * getPrefs throws.
     */
    private val appContext = context?.applicationContext

    @Suppress("UNCHECKED_CAST") //shared prefs only store certain types, so we assume and pray the prefs are used properly
    override fun getValue(thisRef: T, property: KProperty<*>): U {
        val prefs = getPrefs(thisRef)
        val key = getKey(thisRef, property)
        // A missing key reads as null, and any stored value is cast unchecked to U.
        return prefs.all[key] as U
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: U) {
        val prefs = getPrefs(thisRef)
        val key = getKey(thisRef, property)
        val editor = prefs.edit()
        // Null or an unsupported type removes the key, so assigning null clears it.
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            else -> editor.remove(key)
        }
        editor.apply()
    }

    /**
     * Without a set key, property count on class Settings maps to Settings.count.
     */
    private fun getKey(thisRef: T, property: KProperty<*>) =
        key ?: "${thisRef::class.java.simpleName}.${property.name}"

    private fun getPrefs(thisRef: T): SharedPreferences {
        val appContext = appContext
            ?: thisRef as? Context
            ?: throw IllegalArgumentException("No Context found. Pass one via constructor or use this property class within a subclass of Context.")
        return if (prefsFile == null) {
            PreferenceManager.getDefaultSharedPreferences(appContext)
        } else {
            appContext.getSharedPreferences(prefsFile, Context.MODE_PRIVATE)
        }
    }
}
