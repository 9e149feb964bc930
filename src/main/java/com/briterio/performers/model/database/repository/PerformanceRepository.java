/*
 * Performance table queries, keyed mostly by edition day: schedule, lineup and calendar cursors,
 * lookups by artist or performance ids, a start/end time window for a day, and deletion by artist.
 * Id lists become bound "?" lists through makePlaceholders, so the values never enter the SQL
 * text. Methods that return a Cursor leave closing it to the caller, while findDayWindow and
 * hasLineup close their own cursors.
 */
package com.briterio.performers.model.database.repository;

import android.database.Cursor;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.performers.model.database.entity.Performance;

import java.text.ParseException;

public class PerformanceRepository
        extends BaseRepository<Performance> {

    public PerformanceRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }


    /**
     * Returns the earliest start and the latest end of the day's performances whose start and end
     * times differ. Both are parsed from ISO 8601 strings into epoch milliseconds.
     */
    @Nullable
    public Pair<Long, Long> findDayWindow(int editionDayId)
    {
        //language=SQL
        String query = "SELECT MIN(start_time), MAX(end_time)"
                + " FROM " + mEntitySpec.name
                + " WHERE edition_day_id = ?"
                + " AND start_time != end_time"
                + " ORDER BY start_time ASC";

        Cursor cursor = mDatabaseManager.getDatabase().rawQuery(query,
                new String[] { String.valueOf(editionDayId) });
        // If either check fails, the cursor is closed before null is returned. Past this point,
        // the finally block does the closing on every exit from the try.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // A ParseException or NullPointerException while reading or parsing either column yields
        // null instead of a partial pair.
        try {
            long start = ISO8601Date.ISO8601.toCalendar(cursor.getString(0)).getTimeInMillis();
            long end = ISO8601Date.ISO8601.toCalendar(cursor.getString(1)).getTimeInMillis();

            return new Pair<>(start, end);
        }
        catch (ParseException e) {
            return null;
        }
        catch (NullPointerException e) {
            return null;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Schedule rows for one day. Zero-length performances, performances without a stage and those
     * not flagged show_in_schedule are left out, and the rest are ordered by start time.
     */
    @NonNull
    public Cursor cursorFindByDay(int editionDayId)
    {
        //language=SQL
        String query = "SELECT *"
                + " FROM " + mEntitySpec.name
                + " WHERE edition_day_id = ? AND start_time != end_time "
                + " AND show_in_schedule = 1 "
                + " AND stage_id IS NOT NULL "
                + " ORDER BY start_time ASC";

        return mDatabaseManager.getDatabase().rawQuery(query,
                new String[] { String.valueOf(editionDayId) });
    }

    /**
     * Unlike the single-argument overload, this one does not check show_in_schedule. An empty
     * artistId array makes makePlaceholders throw before any query runs.
     */
    @NonNull
    public Cursor cursorFindByDay(int editionDayId, @NonNull String[] artistId)
    {
        //language=SQL
        String query = "SELECT *"
                + " FROM " + mEntitySpec.name
                + " WHERE edition_day_id = ? AND start_time != end_time "
                + " AND stage_id IS NOT NULL "
                + " AND artist_id IN (" + makePlaceholders(artistId.length) + ")"
                + " ORDER BY start_time ASC";

        // Day id first, then one argument per artist placeholder
        String[] args = new String[artistId.length + 1];
        args[0] = String.valueOf(editionDayId);
        // Artist ids fill slots 1..n after the day id, so day 4 with ids {a, b} gives the
        // arguments {"4", "a", "b"}, matching the placeholder order.
        System.arraycopy(artistId, 0, args, 1, artistId.length);

        return mDatabaseManager.getDatabase().rawQuery(query, args);
    }


    /**
     * True when the lineup query for the day returns at least one row. The cursor is closed before
     * the result is returned.
     */
    public boolean hasLineup(int editionDayId) {

        Cursor cursor = cursorFindLineup(editionDayId);
        cursor.moveToFirst();

        boolean hasLineup = cursor.getCount() > 0;
        cursor.close();

        return hasLineup;
    }

    /**
     * The LEFT JOIN to Artist supports ordering by artist name, and a performance with no matching
     * artist row stays in the result. Rows are sorted by priority, then start time, then name.
     */
    @NonNull
    public Cursor cursorFindLineup(int editionDayId)
    {
        //language=SQL
        String query = "SELECT " + mEntitySpec.name + ".*"
                + " FROM " + mEntitySpec.name
                + " LEFT JOIN Artist ON (Performance.artist_id = Artist._id) "
                + " WHERE edition_day_id = ?"
                + " AND Performance.show_in_line_up = 1"
                + " ORDER BY priority ASC, start_time ASC, name ASC";

        return mDatabaseManager.getDatabase().rawQuery(query,
                new String[] { String.valueOf(editionDayId)});
    }

    /**
     * The same lineup filter narrowed to one stage. The day is bound first and the stage second,
     * matching the order of the placeholders.
     */
    @NonNull
    public Cursor cursorFindLineup(int editionDayId, int stageId)
    {
        //language=SQL
        String query = "SELECT " + mEntitySpec.name + ".*"
                + " FROM " + mEntitySpec.name
                + " LEFT JOIN Artist ON (Performance.artist_id = Artist._id) "
                + " WHERE edition_day_id = ?"
                + " AND Performance.show_in_line_up = 1"
                + " AND stage_id = ?"
                + " ORDER BY priority ASC, start_time ASC, Artist.name ASC";

        return mDatabaseManager.getDatabase().rawQuery(query,
                new String[] { String.valueOf(editionDayId), String.valueOf(stageId) });
    }

    /**
     * Same shape as the lineup query, but rows are selected by show_in_calendar instead of
     * show_in_line_up.
     */
    @NonNull
    public Cursor cursorFindCalendar(int editionDayId)
    {
        //language=SQL
        String query = "SELECT " + mEntitySpec.name + ".*"
                + " FROM " + mEntitySpec.name
                + " LEFT JOIN Artist ON (Performance.artist_id = Artist._id) "
                + " WHERE edition_day_id = ?"
                + " AND Performance.show_in_calendar = 1"
                + " ORDER BY priority ASC, start_time ASC, Artist.name ASC";
        return mDatabaseManager.getDatabase().rawQuery(query,
                new String[] { String.valueOf(editionDayId) });
    }


    /**
     * Returns null for an empty array. Otherwise it returns every performance of the listed
     * artists ordered by start time, with the ids passed directly as the bind arguments.
     */
    @Nullable
    public Cursor cursorFindPerformancesByArtistId(@NonNull String[] artistId)
    {
        if (artistId.length == 0) {
            return null;
        }

        //language=SQL
        String query = "SELECT * FROM " + mEntitySpec.name
                + " WHERE artist_id IN (" + makePlaceholders(artistId.length) + ")"
                + " ORDER BY start_time ASC";
        return mDatabaseManager.getDatabase().rawQuery(query, artistId);
    }


    /**
     * Works like the artist variant but matches the performance's own _id column, with the same
     * null result for an empty array.
     */
    @Nullable
    public Cursor cursorFindPerformancesById(@NonNull String[] id)
    {
        if (id.length == 0) {
            return null;
        }

        //language=SQL
        String query = "SELECT * FROM " + mEntitySpec.name
                + " WHERE _id IN (" + makePlaceholders(id.length) + ")"
                + " ORDER BY start_time ASC";
        return mDatabaseManager.getDatabase().rawQuery(query, id);
    }

    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // Writes one "?" followed by ",?" for each extra slot, so len 1 gives "?". Any len
            // below 1 throws before a query is built.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    // Delete
    //=========================================================================
    public void deleteByArtistId(String artistId){
        // Removes every performance row whose artist_id equals the given id, using the base
        // class's filter delete.
        deleteByFilter(new EqualsFilter("artist_id", artistId));
    }

}
