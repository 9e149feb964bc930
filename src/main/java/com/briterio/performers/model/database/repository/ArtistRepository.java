/*
 * Builds raw SQL lookups over the artist table: one fetches artists by a list of ids through bound
 * placeholders, the other runs a substring search over artists that appear in performances. Both
 * return an open Cursor, and the caller must close it.
 */
package com.briterio.performers.model.database.repository;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.performers.model.database.entity.Artist;

public class ArtistRepository
        extends BaseRepository<Artist> {

    public ArtistRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    @Nullable
    public Cursor cursorFindByArtistId(@NonNull String[] artistId) {

        // An empty id list returns null instead of building an empty IN list, because
        // makePlaceholders rejects zero.
        if (artistId.length == 0) {
            return null;
        }

        //language=SQL
        String query = "SELECT * FROM " + mEntitySpec.name
                + " WHERE _id IN (" + makePlaceholders(artistId.length) + ")";
        return mDatabaseManager.getDatabase().rawQuery(query, artistId);
    }


    @Nullable
    public Cursor cursorSearch(@NonNull String search) {
        // The search text is wrapped as %text% and bound twice, once for name and once for
        // biography. Only artists reached from a performance row can match, and DISTINCT collapses
        // an artist with several performances into one row.
        return mDatabaseManager.getDatabase().rawQuery(
                //language=SQL
                "SELECT DISTINCT Artist.* " +
                        "FROM Performance " +
                        "LEFT JOIN Artist ON (Performance.artist_id = Artist._id) " +
                        "WHERE Artist.name LIKE ? OR Artist.biography LIKE ?",
                new String[] {
                        "%" + search + "%", "%" + search + "%",
                });
    }

    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // For len 3 this yields "?,?,?", which is five characters and matches the len * 2 - 1
            // capacity.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

}
