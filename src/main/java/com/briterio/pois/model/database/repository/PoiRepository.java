/*
 * Builds the raw SQL queries that read points of interest for the category list, the map, the main
 * list, text search and lookup by ids. Each returns an open cursor that the caller must close.
 * Each drops rows whose start_date is not yet reached or whose end_date has passed, compared
 * against System.currentTimeMillis(). All but the lookup by ids also require published=1. The map,
 * list and search queries left-join Category on category_id to filter or order by category fields,
 * and makePlaceholders builds the IN list for the lookup by ids.
 */
package com.briterio.pois.model.database.repository;

import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.pois.model.database.entity.Poi;

public class PoiRepository extends BaseRepository<Poi> {

    public PoiRepository(BaseDatabaseManager dbManager) {
        super(dbManager);
    }

    /**
     * @param categoryId
     * @return poi for the {@param categoryId} category. WARNING: don't forget to close the cursor!!!
     */
    @NonNull
    public Cursor cursorFindByCategory(int categoryId) {

        // now is read once so both date bounds use the same instant; it is written into the SQL as
        // a number, while categoryId goes through a bind argument.
        long now = System.currentTimeMillis();

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(mEntitySpec.name);
        query.append(".* FROM ");
        query.append(mEntitySpec.name);
        query.append(" WHERE ");

        // Both bounds are strict, so a poi whose start_date equals now is still left out; a NULL
        // date sets no bound on that side.
        query.append("(start_date IS NULL OR start_date < ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        query.append("(end_date is NULL OR end_date > ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        query.append("published=1");

        query.append(" AND ");
        query.append("category_id");
        query.append(" = ?");

        // Priority comes first, then name ignoring case, e.g. priority-1 rows "b" and "A" come out
        // as A, b, followed by any priority-2 row.
        query.append(" ORDER BY ");
        query.append("priority");
        query.append(" ASC");
        query.append(", ");
        query.append("name");
        query.append(" COLLATE NOCASE");
        query.append(" ASC");

        return mDatabaseManager.getDatabase().rawQuery(query.toString(), new String[]{String.valueOf(categoryId)});
    }

    @NonNull
    public Cursor cursorFindForMap() {
        long now = System.currentTimeMillis();

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(mEntitySpec.name);
        query.append(".* FROM ");
        query.append(mEntitySpec.name);
        // The LEFT JOIN keeps pois with no matching category; their Category columns are NULL, and
        // SQLite puts NULL last in the DESC zIndex order below.
        query.append(" LEFT JOIN ");
        query.append("Category");
        query.append(" ON (");
        query.append("Poi");
        query.append(".");
        query.append("category_id");
        query.append(" = ");
        query.append("Category");
        query.append(".");
        query.append(BaseColumns._ID);
        query.append(")");
        query.append(" WHERE ");

        query.append("(");
        query.append("Poi");
        query.append(".start_date IS NULL OR ");
        query.append("Poi");
        query.append(".start_date < ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        query.append("(");
        query.append("Poi");
        query.append(".end_date IS NULL OR ");
        query.append("Poi");
        query.append(".end_date > ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        // There is no show_in_list check here, so the map also gets pois of hidden categories and
        // pois without a category; the provider later drops those without category_id or
        // coordinates.
        query.append("Poi.published=1");
        query.append(" ORDER BY ");
        query.append("Category");
        query.append(".");
        query.append("zIndex");
        query.append(" DESC");

        return mDatabaseManager.getDatabase().rawQuery(query.toString(), null);
    }

    @NonNull
    public Cursor cursorFindForList() {

        long now = System.currentTimeMillis();

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(mEntitySpec.name);
        query.append(".* FROM ");
        query.append(mEntitySpec.name);
        query.append(" LEFT JOIN ");
        query.append("Category");
        query.append(" ON (");
        query.append("Poi");
        query.append(".");
        query.append("category_id");
        query.append(" = ");
        query.append("Category");
        query.append(".");
        query.append(BaseColumns._ID);
        query.append(")");
        query.append(" WHERE ");

        // Testing a Category column in WHERE drops pois with no matching category, since NULL
        // never equals 1, as well as pois whose category is hidden from the list.
        query.append("Category");
        query.append(".");
        query.append("show_in_list");
        query.append(" = 1 AND ");

        query.append("(");
        query.append("Poi");
        query.append(".start_date IS NULL OR ");
        query.append("Poi");
        query.append(".start_date < ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        query.append("(");
        query.append("Poi");
        query.append(".end_date IS NULL OR ");
        query.append("Poi");
        query.append(".end_date > ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        query.append("Poi.published=1");
        // Same ordering as the map query: higher category zIndex first.
        query.append(" ORDER BY ");
        query.append("Category");
        query.append(".");
        query.append("zIndex");
        query.append(" DESC");

        return mDatabaseManager.getDatabase().rawQuery(query.toString(), null);
    }

    @Nullable
    public Cursor cursorSearch(@NonNull String text) {

        long now = System.currentTimeMillis();

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("Poi");
        query.append(".");
        query.append("* FROM ");
        query.append("Poi");
        query.append(" LEFT JOIN ");
        query.append("Category");
        query.append(" ON (");
        query.append("Poi.category_id");
        query.append(" = ");
        query.append("Category");
        query.append(".");
        query.append("_id");
        query.append(")");
        query.append(" WHERE ");

        query.append("(");
        query.append("Poi");
        query.append(".start_date IS NULL OR ");
        query.append("Poi");
        query.append(".start_date < ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        query.append("(");
        query.append("Poi");
        query.append(".end_date IS NULL OR ");
        query.append("Poi");
        query.append(".end_date > ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        query.append("Poi.published=1");

        query.append(" AND ");

        // The three LIKE tests are ORed together and apply on top of the date and published
        // filters; a category-name match counts only for categories shown in the list, and
        // tags_json is matched as the joined string.
        query.append("(");
        query.append("Poi");
        query.append(".");
        query.append("name");
        query.append(" LIKE ?");

        query.append(" OR ");
        query.append("Poi");
        query.append(".");
        query.append("tags_json");
        query.append(" LIKE ?");

        query.append(" OR ");
        query.append("(");
        query.append("Category");
        query.append(".");
        query.append("name");
        query.append(" LIKE ?");
        query.append(" AND ");
        query.append("Category.show_in_list");
        query.append("=1)");
        query.append(")");

        // e.g. "jazz" becomes "%jazz%"; any % or _ inside text also acts as a wildcard, and
        // SQLite's LIKE ignores ASCII case.
        String like = "%" + text + "%";

        return mDatabaseManager.getDatabase().rawQuery(query.toString(), new String[]{like, like, like});
    }

    @Nullable
    public Cursor cursorFindBy(@NonNull String[] ids) {

        // An empty array returns null before any SQL is built, because makePlaceholders throws for
        // zero.
        if (ids.length == 0) {
            return null;
        }

        long now = System.currentTimeMillis();
        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM ");
        query.append(mEntitySpec.name);
        query.append(" WHERE ");

        query.append(BaseColumns._ID);
        query.append(" IN (");
        query.append(makePlaceholders(ids.length));
        query.append(")");

        query.append(" AND ");
        query.append("(start_date IS NULL OR start_date < ");
        query.append(now);
        query.append(") ");

        query.append("AND ");

        query.append("(end_date is NULL OR end_date > ");
        query.append(now);
        query.append(") ");

        // Rows come back ordered by category_id and then name ignoring case, not in the order of
        // ids.
        query.append(" ORDER BY ");
        query.append("category_id");
        query.append(", ");
        query.append("name");
        query
                .append(" COLLATE NOCASE")
                .append(" ASC");

        // ids serve directly as the bind arguments, one for each placeholder.
        return mDatabaseManager.getDatabase().rawQuery(query.toString(), ids);
    }

    /**
     * Returns size question marks joined by commas, e.g. 3 gives "?,?,?"; the builder is presized
     * to exactly 2*size-1 characters.
     */
    String makePlaceholders(int size) {
        // Zero or negative sizes throw instead of producing an empty IN list.
        if (size < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder result = new StringBuilder(size * 2 - 1);
            result.append("?");

            for (int i = 1; i < size; ++i) {
                result.append(",?");
            }

            return result.toString();
        }
    }

}
