package com.briterio.core

/**
 * Key-value string store used by Prefs, implemented by MemoryStorage and PrefsStorage.
 */
interface Storage {

    fun store(key: String, value: String?)
    fun remove(key: String)
    fun contains(key: String): Boolean

    fun getString(key: String, defaultValue: Any? = null): String?

    fun clear()
}
