/*
 * Holds values in a map that lives only as long as this object, so nothing carries over to a new
 * instance.
 */
package com.briterio.core

/**
 *  Storage implementation that stores all key/values in-memory
 */
class MemoryStorage : Storage {

    private val storage: MutableMap<String, String?> = mutableMapOf()

    override fun contains(key: String): Boolean {
        return storage.contains(key)
    }

    override fun store(key: String, value: String?) {
        storage.put(key, value)
    }

    override fun remove(key: String) {
        storage.remove(key)
    }

    override fun getString(key: String, defaultValue: Any?): String? {
        // A missing key or a stored null both fall back to the default, and only a String default
        // counts: after store("a", null), getString("a", "x") gives "x" while contains("a") is
        // true.
        return storage.get(key) ?: (defaultValue as? String)
    }

    override fun clear() {
        storage.clear()
    }
}
