/*
 * Adapts an observable collection for ListView-style widgets, inflating a layout for each item and
 * binding the item into the view when it implements a binding interface. getView reuses a convert
 * view only when the layout id stored in its tag equals getLayoutId for the current item. This
 * lets subclasses vary layouts per item without binding into a view built from another layout.
 * Null items are logged through the service provider's logging service instead of being bound. The
 * position doubles as the item id.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.collections.R;
import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

public class BindableViewAdapter<T> extends BaseAdapter {

    /**
     * Tag key under which each produced view keeps the layout id it was inflated from.
     */
    private static final int KEY_TAG_LAYOUT_ID = R.id.TAG_KEY_BINDABLE_VIEW_LAYOUT_ID;

    protected int viewId;
    protected @NonNull
    Context context;
    protected IObservableCollection<T> collection;
    protected LayoutInflater layoutInflater;

    public BindableViewAdapter(@NonNull Context context,
            @NonNull int viewId) {
        this(context, viewId, null);
    }

    public BindableViewAdapter(@NonNull Context context,
            @NonNull int viewId, @Nullable IObservableCollection<T> collection) {
        this.context = context;
        this.collection = collection;
        this.viewId = viewId;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return collection != null ? collection.size() : 0;
    }

    @Nullable
    @Override
    public T getItem(int position) {
        // A missing collection and an out-of-range position both give null, which getView logs
        // instead of binding.
        if (collection == null || position < 0 || position >= collection.size()) {
            return null;
        }
        return collection.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    public IObservableCollection<T> getCollection() {
        return collection;
    }

    /**
     * Passing true refreshes attached views; the one-argument overload never refreshes.
     */
    public void setCollection(IObservableCollection<T> collection, boolean notifyDataSetChanged) {
        this.collection = collection;
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public void setCollection(IObservableCollection<T> collection) {
        this.collection = collection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        T item = getItem(position);

        // No recycled view is offered, so a new one is inflated.
        if (convertView == null) {
            view = layoutInflater.inflate(getLayoutId(item), parent, false);
        } else {
            Object tag = convertView.getTag(KEY_TAG_LAYOUT_ID);
            if (tag != null) {
                // The tag holds the Integer stored by an earlier getView, so equals compares
                // layout id values rather than references.
                if (!getLayoutId(item).equals(tag)) {
                    view = layoutInflater.inflate(getLayoutId(item), parent, false);
                } else {
                    view = convertView;
                }
            } else {
                // A convert view without the tag cannot be matched to a layout, so it is not
                // reused.
                view = layoutInflater.inflate(getLayoutId(item), parent, false);
            }
        }
        // The tag is written on every returned view, reused or new, so the next recycle pass can
        // compare it.
        view.setTag(KEY_TAG_LAYOUT_ID, getLayoutId(item));

        if (item != null) {
            bind(view, item, position);
        } else {
            ServiceProvider.get(LoggingService.class)
                    .log(this, "Can't bind null to view " + view.getClass().getSimpleName());
        }
        return view;
    }

    /**
     * Override to choose a layout per item; the item is null when the position is out of range.
     */
    public Integer getLayoutId(@Nullable T item) {
        return viewId;
    }

    @SuppressWarnings("unchecked")
    protected void bind(View view, @NonNull T item, int position) {
        // IBindableView is checked first, so bind(item) wins over bind(item, position).
        if (view instanceof IBindableView) {
            //noinspection unchecked
            ((IBindableView) view).bind(item);
        } else if (view instanceof IBindableListViewItem) {
            //noinspection unchecked
            ((IBindableListViewItem) view).bind(item, position);
        }
    }

    public @NonNull
    Context getContext() {
        return context;
    }


}
