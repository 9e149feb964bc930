/*
 * Wraps three optional background image strings by size, exposing the smallest or largest one
 * available.
 */
package com.briterio.playlist.model.api

data class PlayerBackgroundImage(
    val `720`: String?,
    val `1080`: String?,
    val `1500`: String?
) {
    companion object {
        @JvmStatic
        val EMPTY: PlayerBackgroundImage get() = PlayerBackgroundImage(null, null, null)
    }

    val lowest: String? get() = `720` ?: `1080` ?: `1500`
    val highest: String? get() = `1500` ?: `1080` ?: `720`
}
