/*
 * Wraps one cursor and a repository. size comes from the cursor's row count, and getItem moves the
 * shared cursor to the row and has the repository build an entity, so every read builds a new
 * entity and changes the cursor position. Iteration and contains both go through getItem. requery
 * reruns the query and sends a RESET event, and after close the collection reads as empty.
 */
package co.selrania.android.collections.collections.observable;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

/**
 * The rows of a database cursor as entities, built by the repository when asked for. A null
 * cursor is an empty collection.
 */
public class CursorCollection<T extends BaseEntity> extends ObservableCollection<T> {

    @NonNull
    private final BaseRepository<T> mRepository;
    @Nullable
    private final Cursor mCursor;

    public CursorCollection(@NonNull BaseRepository<T> repository, @Nullable Cursor cursor) {
        mRepository = repository;
        mCursor = cursor;
    }

    @Override
    public int size() {
        // A closed cursor also counts as empty, so reads after close find no rows.
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Nullable
    @Override
    public T getItem(int index) {
        // moveToPosition returns false for an index outside 0..count-1, which yields null instead
        // of an exception.
        if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(index)) {
            return null;
        }
        return mRepository.getObjectFromCursor(mCursor);
    }

    /**
     * Whether an entity with the same id is among the rows.
     */
    public boolean contains(@Nullable T item) {
        if (item == null) {
            return false;
        }
        // Iterates through getItem, building each row's entity until a match is found, so the cost
        // grows with the row count.
        for (T row : this) {
            // Matches by id value, not by instance, so a freshly loaded copy of a stored entity
            // counts as contained.
            if (row != null && item.getId().equals(row.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the cursor's query again, so rows added or deleted since are seen, and tells the
     * subscribers.
     */
    @SuppressWarnings("deprecation")
    public void requery() {
        if (mCursor != null && !mCursor.isClosed()) {
            // Skipped for a missing or closed cursor, yet the RESET event is sent in every case.
            mCursor.requery();
        }
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.RESET, null, -1));
    }

    public void close() {
        if (mCursor != null) {
            // Once closed, size is 0 and getItem returns null.
            mCursor.close();
        }
    }
}
