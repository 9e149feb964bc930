/*
 * Keeps a list of observers and delivers every event to a snapshot of them. add and remove refuse
 * by default, so subclasses that allow changes must override them. The iterator walks indices
 * 0..size()-1 through getItem, so any subclass can be iterated once it provides size and getItem.
 */
package co.selrania.android.collections.collections.observable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Base of the observable collections: keeps the subscribers, notifies them, and iterates by index
 * through {@link #getItem(int)}.
 */
public abstract class ObservableCollection<T> implements IObservableCollection<T> {

    private final List<CollectionObserver> mObservers = new ArrayList<>();

    @Override
    public void subscribe(CollectionObserver observer) {
        // Null and an observer already present are ignored, so each observer is called once per
        // event.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /**
     * Tells every subscriber about the change.
     */
    public void notifyCollectionChanged(CollectionChangedEventArg args) {
        // A copy, so an observer that subscribes during the loop does not change the list being
        // iterated. The same copy is passed to every observer.
        Collection<Object> subscribers = new ArrayList<Object>(mObservers);
        for (Object observer : subscribers) {
            ((CollectionObserver) observer).onCollectionChanged(this, args, subscribers);
        }
    }

    @Override
    public T remove(int index) {
        // Read-only by default; ArrayListObservable overrides both add and remove.
        throw new UnsupportedOperationException("read-only collection");
    }

    @Override
    public void add(T item, int index) {
        throw new UnsupportedOperationException("read-only collection");
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int mPosition = 0;

            @Override
            public boolean hasNext() {
                // size() is read on every call, so a collection that shrinks during iteration ends
                // early instead of failing.
                return mPosition < size();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return getItem(mPosition++);
            }
        };
    }
}
