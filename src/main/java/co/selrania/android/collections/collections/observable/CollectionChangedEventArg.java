/*
 * Immutable value sent with each change. Its fields are set once in the constructor and only read
 * afterwards.
 */
package co.selrania.android.collections.collections.observable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What changed in an observable collection: the action, the item involved (if one) and its index
 * (-1 when the whole collection changed).
 */
public class CollectionChangedEventArg {

    public enum Action {
        /**
         * ADD and REMOVE name one item at one index. CursorCollection.requery sends RESET with a
         * null item and index -1.
         */
        ADD, REMOVE, RESET
    }

    @NonNull
    private final Action mAction;
    @Nullable
    private final Object mItem;
    /**
     * Position of the item at the time of the change.
     */
    private final int mIndex;

    public CollectionChangedEventArg(@NonNull Action action, @Nullable Object item, int index) {
        mAction = action;
        mItem = item;
        mIndex = index;
    }

    @NonNull
    public Action getAction() {
        return mAction;
    }

    @Nullable
    public Object getItem() {
        return mItem;
    }

    public int getIndex() {
        return mIndex;
    }
}
