/*
 * Database access for albums, with one query for the list that AlbumDataProvider.getAll returns.
 */
package com.briterio.albums.model.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy

import com.briterio.albums.model.entity.Album

class AlbumRepository(databaseManager: BaseDatabaseManager) : BaseRepository<Album>(databaseManager) {

    /**
     * Keeps only rows whose showInAlbums is "1", lowest priority first.
     */
    fun getAllOrdered(): List<Album>  {
        return select().where(EqualsFilter("showInAlbums", "1")).orderBy(OrderBy.create("priority", Order.ASC)).all()
    }
}
