/*
 * Derives an album's layout afresh from its uiType on every read.
 */
@file:JvmName("AlbumLayoutTypeKt")

package com.briterio.albums.model

import com.briterio.albums.model.entity.Album

val Album.layoutType: AlbumLayoutType
    get() = AlbumLayoutType.from(uiType)
