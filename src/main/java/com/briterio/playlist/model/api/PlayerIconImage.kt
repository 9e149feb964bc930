/*
 * Carries three optional icon image strings by size, with getters choosing the smallest or largest
 * one set.
 */
package com.briterio.playlist.model.api

data class PlayerIconImage(
        val `50`: String?,
        val `75`:String?,
        val `100`: String?
) {
    companion object {
        @JvmStatic
        val EMPTY: PlayerIconImage get() = PlayerIconImage(null, null, null)
    }

    /**
     * If `50` is null and `75` is set, lowest returns `75`.
     */
    val lowest: String? get() = `50` ?: `75` ?: `100`
    val highest: String? get() = `100` ?: `75` ?: `50`

}
