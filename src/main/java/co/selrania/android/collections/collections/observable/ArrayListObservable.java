/*
 * Keeps items in a private ArrayList, and reads go straight to it. Add and remove first change the
 * list, then send one ADD or REMOVE event to all subscribers carrying the item and its index.
 */
package co.selrania.android.collections.collections.observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An observable list of items held in memory (a copy of the collection it is built from).
 */
public class ArrayListObservable<T> extends ObservableCollection<T> {

    private final List<T> mItems;

    public ArrayListObservable() {
        mItems = new ArrayList<>();
    }

    public ArrayListObservable(Collection<? extends T> items) {
        // A copy, so later changes to the passed collection are not seen and send no event.
        mItems = new ArrayList<>(items);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public T getItem(int index) {
        return mItems.get(index);
    }

    public void add(T item) {
        // Appends by inserting at the current size.
        add(item, mItems.size());
    }

    @Override
    public void add(T item, int index) {
        // An index outside 0..size throws here, before any event is sent.
        mItems.add(index, item);
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.ADD, item, index));
    }

    @Override
    public T remove(int index) {
        T item = mItems.remove(index);
        // The event carries the removed item and the index it had.
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.REMOVE, item, index));
        return item;
    }
}
