/*
 * Adds to the generic category repository a raw SQL query for the categories shown in the list
 * that at least one published poi refers to, in ascending _id order. The caller gets an open
 * cursor and must close it, as PoiDataProvider.getNonEmptyCategories does.
 */
package com.briterio.pois.model.database.repository;

import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.pois.model.database.entity.Category;

public class CategoryRepository extends BaseRepository<Category> {

    public CategoryRepository(BaseDatabaseManager dbManager) {
        super(dbManager);
    }

    /**
     * @return all non-empty categories. WARNING: don't forget to close the cursor!!!
     */
    @NonNull
    public Cursor cursorFindNonEmpty() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ");
        query.append(mEntitySpec.name);
        // The subquery checks published only, not start or end dates, so a category stays
        // non-empty while any published poi points at it.
        query.append(" WHERE show_in_list = 1 AND _id IN " + "(SELECT DISTINCT category_id FROM Poi WHERE published=1)");
        query.append(" ORDER BY ");
        query.append(BaseColumns._ID);
        query.append(" ASC");

        // No bind arguments are passed because the query has no placeholders.
        return mDatabaseManager.getDatabase().rawQuery(query.toString(), null);
    }
}
