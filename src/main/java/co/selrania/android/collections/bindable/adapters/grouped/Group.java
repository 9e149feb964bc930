/*
 * Pairs a header object with an observable collection of child items, the two parts each grouped
 * adapter reads to lay out one header row and its child rows.
 */
package co.selrania.android.collections.bindable.adapters.grouped;

import androidx.annotation.NonNull;

import co.selrania.android.collections.collections.observable.IObservableCollection;

public class Group<HEADER, COLLECTION extends IObservableCollection> implements IGroup {
    @NonNull
    private HEADER mHeader;
    @NonNull
    private COLLECTION mCollection;

    public Group(@NonNull HEADER header, @NonNull COLLECTION collection) {
        this.mHeader = header;
        this.mCollection = collection;
    }

    @Override
    @NonNull
    public HEADER getHeader() {
        return mHeader;
    }

    @Override
    public COLLECTION getChilds() {
        return mCollection;
    }
}
