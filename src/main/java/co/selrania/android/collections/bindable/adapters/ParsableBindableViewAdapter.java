/*
 * Binds each element only after converting it through a parse proxy, so views receive a value of a
 * different type from the one held in the collection. bind is overridden to pass onParse(position,
 * item) to whichever binding interface the view implements. getParsedItem gives the same
 * conversion by position. With no proxy, views are inflated but never bound.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;

public class ParsableBindableViewAdapter<T, U> extends BindableViewAdapter<T> {

    /**
     * Converts a collection element and its position into the value that is bound; when null, bind
     * does nothing.
     */
    protected IParseProxy<T, U> parseListener;

    public ParsableBindableViewAdapter(Context context, int viewId, IObservableCollection<T> collection,
                                       IParseProxy<T, U> parseListener) {
        super(context, viewId, collection);
        this.parseListener = parseListener;
    }

    public ParsableBindableViewAdapter(Context context, int viewId, IParseProxy<T, U> parseListener) {
        super(context, viewId);
        this.parseListener = parseListener;
    }

    public U getParsedItem(int position) {
        // Converts again on every call; an out-of-range position hands onParse a null item.
        return parseListener.onParse(position, getItem(position));
    }

    @SuppressWarnings("unchecked")
    protected void bind(View view, @NonNull T item, int position) {

        if (parseListener == null) {
            return;
        }
        // The parse sits inside each branch, so it runs once per bind and not at all for views
        // that implement neither interface.
        if (view instanceof IBindableView) {
            //noinspection unchecked
            ((IBindableView) view).bind(parseListener.onParse(position, item));
        } else if (view instanceof IBindableListViewItem) {
            //noinspection unchecked
            ((IBindableListViewItem) view).bind(parseListener.onParse(position, item), position);
        }
    }


}
