/*
 * Stage queries that select the stages hosting performances on an edition day, through a subquery
 * on Performance.stage_id, ordered by stage priority. The variants differ only in which
 * performances count: non-zero-length ones, any at all, or non-zero-length ones limited to a set
 * of performance ids. Each returns an open Cursor that the caller must close.
 */
package com.briterio.performers.model.database.repository;

import android.database.Cursor;

import androidx.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.performers.model.database.entity.Stage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class StageRepository extends BaseRepository<Stage> {

    public StageRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * Returns the stages with at least one performance that day whose start and end times differ.
     */
    @NonNull
    public Cursor cursorFindForDay(int editionDayId)
    {
        //language=SQL
        String query = "SELECT *"
                + " FROM " + mEntitySpec.name
                + " WHERE _id IN (SELECT stage_id FROM Performance" +
                " WHERE edition_day_id = ? AND start_time != end_time) ORDER BY priority ASC";

        return mDatabaseManager.getDatabase().rawQuery(query,
                new String[] { String.valueOf(editionDayId) });
    }

    @NonNull
    public Cursor cursorFindFavoritesForDay(int editionDayId, Set<String> favoriteIds)
    {
        // Bind the favorite ids as arguments instead of pasting them into the query
        List<String> args = new ArrayList<>();
        // The day id is bound first because its "?" comes before the id list in the query. The
        // favorite ids follow in set iteration order, one placeholder each.
        args.add(String.valueOf(editionDayId));
        StringBuilder placeholders = new StringBuilder();
        // A null or empty set leaves the placeholder list empty, so the subquery's IN list has no
        // entries.
        if (favoriteIds != null) {
            for (String favoriteId : favoriteIds) {
                if (placeholders.length() > 0) {
                    placeholders.append(", ");
                }
                placeholders.append("?");
                args.add(favoriteId);
            }
        }

        //language=SQL
        String query = "SELECT *"
                + " FROM " + mEntitySpec.name
                + " WHERE _id IN (SELECT stage_id FROM Performance" +
                " WHERE edition_day_id = ? AND start_time != end_time AND _id IN (" + placeholders + ") ) " +
                "ORDER BY priority ASC";

        // The favorite ids are matched against Performance._id, so they pick out performances. A
        // stage is listed when one of those performances falls on the given day and has a non-zero
        // length.
        return mDatabaseManager.getDatabase().rawQuery(query,
                args.toArray(new String[0]));
    }

    /**
     * Unlike cursorFindForDay, zero-length performances also count toward a stage here.
     */
    @NonNull
    public Cursor cursorFindAllForDay(int editionDayId)
    {
        //language=SQL
        String query = "SELECT *"
                + " FROM " + mEntitySpec.name
                + " WHERE _id IN (SELECT stage_id FROM Performance" +
                " WHERE edition_day_id = ?) ORDER BY priority ASC";

        return mDatabaseManager.getDatabase().rawQuery(query,
                new String[] { String.valueOf(editionDayId) });
    }

    /**
     * Uses the same filter as cursorFindForDay, with the two conditions in the other order.
     */
    @NonNull
    public Cursor cursorFindAllWithPerformanceForDay(int editionDayId)
    {
        //language=SQL
        String query = "SELECT *"
                + " FROM " + mEntitySpec.name
                + " WHERE _Id IN (SELECT stage_id FROM Performance " +
                "WHERE start_time != end_time AND edition_day_id = ?)" +
                " ORDER BY priority ASC";

        return mDatabaseManager.getDatabase().rawQuery(query,
                new String[] { String.valueOf(editionDayId) });
    }
}
