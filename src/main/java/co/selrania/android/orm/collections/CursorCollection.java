/*
 * Subclass that adds nothing but its ORM package name. All behaviour comes from the observable
 * collection it extends, which is fed by a repository and a cursor.
 */
package co.selrania.android.orm.collections;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

/**
 * The ORM's name for {@link co.selrania.android.collections.collections.observable.CursorCollection}.
 */
public class CursorCollection<E extends BaseEntity>
        extends co.selrania.android.collections.collections.observable.CursorCollection<E> {

    /**
     * Both arguments go to the parent unchanged, including a null cursor.
     */
    public CursorCollection(@NonNull BaseRepository<E> repository, @Nullable Cursor cursor) {
        super(repository, cursor);
    }
}
