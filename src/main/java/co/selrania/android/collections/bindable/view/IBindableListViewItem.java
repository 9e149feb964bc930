/*
 * Contract for a view that is bound to data together with its list position.
 */
package co.selrania.android.collections.bindable.view;

import androidx.annotation.NonNull;

public interface IBindableListViewItem<T> {
    void bind(@NonNull T data, int listIndex);
}
