/*
 * Adds two raw SQL lookups on the playlist entity's table to the base repository. Each returns a
 * Cursor the caller must close, or null when the database manager has no open database.
 */
package com.briterio.playlist.model.repository

import android.database.Cursor

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

import com.briterio.base.model.model.MusicPlaylist

class MusicPlaylistRepository(databaseManager: BaseDatabaseManager) : BaseRepository<MusicPlaylist>(databaseManager) {

    internal fun cursorSearch(query: String): Cursor? {
        // The term is bound as a parameter inside % wildcards, so "rock" matches a title such as
        // "Classic Rock Hits".
        val statement = "SELECT * FROM " + mEntitySpec.name + " WHERE title LIKE ?"
        val database = mDatabaseManager.database
        return database?.rawQuery(statement, arrayOf("%$query%"))
    }

    internal fun cursorPublishedAndDisplayable(): Cursor? {
        val statement =
                "SELECT * FROM " + mEntitySpec.name + " WHERE published = 1 AND showInPlaylists = 1 ORDER BY priority ASC"
        val database = mDatabaseManager.database
        return database?.rawQuery(statement, arrayOf<String>())
    }
}
