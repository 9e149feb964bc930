/*
 * Reads the rows of one cursor. getItem(index) moves the cursor to the row, then calls the
 * subclass's no-argument getItem to build an item from that current row. The size is the cursor's
 * count, or 0 once the cursor is closed.
 */
package co.selrania.android.collections.collections.observable;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * Rows of a content resolver cursor; subclasses build the item of the cursor's current row in
 * {@link #getItem()}.
 */
public abstract class ObservableContentResolverCollection<T> extends ObservableCollection<T> {

    @NonNull
    private final Cursor mCursor;

    public ObservableContentResolverCollection(@NonNull Cursor cursor) {
        mCursor = cursor;
    }

    @NonNull
    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Builds the item of the cursor's current row.
     */
    public abstract T getItem();

    @Override
    public T getItem(int index) {
        // The no-argument getItem reads whatever row the cursor is on, so it only gives the
        // requested row right after this move. An index out of range gives null.
        return mCursor.moveToPosition(index) ? getItem() : null;
    }

    @Override
    public int size() {
        return mCursor.isClosed() ? 0 : mCursor.getCount();
    }
}
