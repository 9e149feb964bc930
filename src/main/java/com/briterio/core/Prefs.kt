/*
 * Property delegate that reads and writes one Key's string through a Storage, using key.value as
 * the storage key and defaultValue on reads.
 */
package com.briterio.core

import kotlin.reflect.KProperty

class Prefs(
        private val store: Storage,
        val key: Key,
        val defaultValue: Any? = null
) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        return store.getString(key.value, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {

        store.store(key.value, value)
    }
}
