/*
 * Declares indexed reads, positional add and remove, and subscription for observers of changes;
 * iteration comes from Iterable.
 */
package co.selrania.android.collections.collections.observable;

/**
 * An indexed collection that tells its subscribers when it changes. It is deliberately not a
 * java.util.Collection; {@link #getSize()} lets Kotlin read it as {@code .size}.
 */
public interface IObservableCollection<T> extends Iterable<T> {

    int size();

    T getItem(int index);

    /**
     * Inserts the item at the index (note the argument order).
     */
    void add(T item, int index);

    T remove(int index);

    void subscribe(CollectionObserver observer);

    /**
     * A default bridge to size(), so implementations only write size().
     */
    default int getSize() {
        return size();
    }
}
