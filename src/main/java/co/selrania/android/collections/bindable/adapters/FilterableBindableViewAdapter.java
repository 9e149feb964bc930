/*
 * Shows only the elements of a source collection whose contains check passes for a fixed filter
 * string. The four-argument constructor builds a filtered copy and hands it to the base adapter.
 * It also subscribes to the source, so each change rebuilds the copy, refreshes the list and
 * replays the change event on the new copy. The filter string is set once and read only by
 * getFilteredCollection.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.collections.autocomplete.IFilterable;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.CollectionChangedEventArg;
import co.selrania.android.collections.collections.observable.CollectionObserver;
import co.selrania.android.collections.collections.observable.IObservableCollection;

import java.util.Collection;

public class FilterableBindableViewAdapter<T extends IFilterable> extends BindableViewAdapter {
    /**
     * Source collection; the two-argument constructor leaves it null and subscribes to nothing.
     */
    private IObservableCollection<T> originalCollection;
    /**
     * The list built by the latest getFilteredCollection call, replaced on every call.
     */
    private ArrayListObservable<T> filteredCollection;
    private String filterString;

    public FilterableBindableViewAdapter(@NonNull Context context, @NonNull int viewId) {
        super(context, viewId);
    }

    public FilterableBindableViewAdapter(@NonNull Context context, @NonNull int viewId,
            @Nullable IObservableCollection originalCollection, String filterString) {
        super(context, viewId);
        this.originalCollection = originalCollection;
        this.filterString = filterString;

        // Without a source there is nothing to filter or observe, so the adapter stays empty.
        if (originalCollection == null) {
            return;
        }
        this.setCollection(getFilteredCollection());
        // Every change to the original rebuilds the filtered list from scratch, tells the list view
        // and then forwards the same event args to it.
        originalCollection.subscribe(new CollectionObserver() {
            @Override
            public void onCollectionChanged(IObservableCollection<?> sender,
                    CollectionChangedEventArg args, Collection<Object> subscribers) {
                setCollection(getFilteredCollection(), true);
                filteredCollection.notifyCollectionChanged(args);
            }
        });
    }

    public IObservableCollection<T> getFilteredCollection() {
        // Each call allocates a new list and reassigns the field, so anything observing an earlier
        // filtered list sees no later changes.
        filteredCollection = new ArrayListObservable<>();
        for (int i = 0; i < originalCollection.size(); i++) {
            T item = originalCollection.getItem(i);
            // With filter "ab", every item whose contains("ab") is true is kept, in source order.
            if (item.contains(filterString)) {
                filteredCollection.add(item);
            }
        }
        return filteredCollection;
    }
}
