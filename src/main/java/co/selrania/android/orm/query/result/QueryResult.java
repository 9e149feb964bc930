/*
 * Wraps a query cursor together with the repository that maps its rows to entities. single(),
 * toList() and getCount() each close the cursor after reading, so only the first of them sees the
 * rows; later calls get null, an empty list or 0.
 */
package co.selrania.android.orm.query.result;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

import java.util.Vector;

public class QueryResult<T extends BaseEntity> {

    @NonNull
    private Cursor cursor;
    @NonNull
    private BaseRepository<T> repo;

    public QueryResult(@NonNull BaseRepository<T> repo, @NonNull Cursor cursor) {
        this.cursor = cursor;
        this.repo = repo;
    }

    @Nullable
    public T single() {
        T element = null;

        // On an empty result moveToFirst fails and the cursor stays open until destroy() closes
        // it.
        if (!cursor.isClosed() && cursor.moveToFirst()) {
            element = repo.getObjectFromCursor(cursor);
            cursor.close();
        }

        return element;
    }

    @NonNull
    public Vector<T> toList() {
        Vector<T> list = new Vector<>(0);

        if (!cursor.isClosed() && cursor.moveToFirst()) {
            list = repo.getObjectListFromCursor(cursor);
            cursor.close();
        }

        return list;
    }

    public int getCount() {
        int tmp;

        if (!cursor.isClosed()) {
            tmp = cursor.getCount();
            cursor.close();
        } else {
            tmp = 0;
        }
        return tmp;
    }

    @NonNull
    public Cursor getCursor() {
        return cursor;
    }

    public void destroy() {
        if (!cursor.isClosed())
            cursor.close();
    }

}
