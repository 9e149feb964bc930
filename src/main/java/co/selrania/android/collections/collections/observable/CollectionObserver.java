/*
 * Declares the callback that ObservableCollection.notifyCollectionChanged makes for each change,
 * passing the sender, the event and the snapshot of subscribers being notified.
 */
package co.selrania.android.collections.collections.observable;

import java.util.Collection;

/**
 * Told about every change of an observable collection it subscribed to.
 */
public interface CollectionObserver {

    void onCollectionChanged(IObservableCollection<?> sender, CollectionChangedEventArg args,
            Collection<Object> subscribers);
}
