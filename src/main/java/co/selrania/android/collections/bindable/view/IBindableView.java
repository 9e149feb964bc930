/*
 * Contract for a view that is bound to a single data item.
 */
package co.selrania.android.collections.bindable.view;

import androidx.annotation.NonNull;

public interface IBindableView<T> {
    void bind(@NonNull T data);
}
