/*
 * Holds three optional size-keyed image strings, choosing the smallest or largest one that is
 * present.
 */
package com.briterio.playlist.model.api

data class MusicPlaylistImage(
    val `100`: String?,
    val `300`: String?,
    val `640`: String?
) {
    companion object {
        @JvmStatic
        val EMPTY: MusicPlaylistImage
            get() = MusicPlaylistImage(null, null, null)
    }

    /**
     * Both getters return null only when all three sizes are null.
     */
    val lowest: String? get() = `100` ?: `300` ?: `640`
    val highest: String? get() = `640` ?: `300` ?: `100`
}
