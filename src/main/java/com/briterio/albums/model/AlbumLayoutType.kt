/*
 * Maps an album's ui type to a layout, with Grid as the fallback.
 */
package com.briterio.albums.model

import com.briterio.albums.model.entity.Album

enum class AlbumLayoutType {
    List,
    Grid;

    companion object {
        fun from(uiType: String?): AlbumLayoutType = when (uiType) {
            // Only the exact string "list" selects List; null or any other value falls to Grid.
            Album.UITYPE_LIST -> List
            else -> Grid
        }
    }
}
