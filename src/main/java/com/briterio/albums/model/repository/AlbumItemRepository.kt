/*
 * Database access for album items, with a lookup by parent album.
 */
package com.briterio.albums.model.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter

import com.briterio.albums.model.entity.AlbumItem

class AlbumItemRepository(databaseManager: BaseDatabaseManager) : BaseRepository<AlbumItem>(databaseManager) {

    /**
     * Matches the albumId column exactly, which sync fills from the parent album's id.
     */
    fun findByAlbum(albumId: String): List<AlbumItem>? {
        return select().where(EqualsFilter("albumId", albumId)).all()
    }
}
