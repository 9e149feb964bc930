/*
 * Gives music tracks the base repository's generic persistence, with no queries of its own.
 */
package com.briterio.playlist.model.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

import com.briterio.base.model.model.MusicTrack

class MusicTrackRepository(databaseManager: BaseDatabaseManager) : BaseRepository<MusicTrack>(databaseManager)
