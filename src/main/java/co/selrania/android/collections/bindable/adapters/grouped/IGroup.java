/*
 * Declares one group as a header object plus its children in an observable collection, so changes
 * among the children can be observed.
 */
package co.selrania.android.collections.bindable.adapters.grouped;

import co.selrania.android.collections.collections.observable.IObservableCollection;

/**
 * A header with its children, shown as a header row followed by a row per child.
 */
public interface IGroup {

    Object getHeader();

    IObservableCollection getChilds();
}
