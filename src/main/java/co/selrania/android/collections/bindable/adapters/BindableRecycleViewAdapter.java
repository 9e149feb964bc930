/*
 * Drives a RecyclerView from an observable collection and can append one footer view after the
 * last item. getItemCount adds a row for the footer, getItemViewType gives that last row a
 * reserved view type, and onCreateView returns the footer instance for that type instead of
 * inflating. onBindViewHolder binds items into views that implement a binding interface and
 * attaches click and long-press handlers to every row except the footer. Setting either listener
 * triggers notifyDataSetChanged, so rows already on screen are bound again and receive the
 * handler.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.IObservableCollection;

public class BindableRecycleViewAdapter<Type> extends RecyclerView.Adapter {

    /**
     * Reserved view type that onCreateView maps to the footer; all other rows use
     * super.getItemViewType, which is 0 unless a subclass overrides it.
     */
    private static final int KEY_VIEWTYPE_FOOTER = 99999;


    protected int mDefaultLayoutId;
    protected @NonNull
    Context mContext;
    protected @Nullable
    IObservableCollection<Type> mCollection;
    private @Nullable
    ItemClickListener mItemClickListener;
    private @Nullable
    ItemLongPressListener longPressListener;
    /**
     * The one view shown as the last row; setFooter does not notify, so the row count only changes
     * on screen at the next refresh.
     */
    private @Nullable
    View footer;
    private LayoutInflater mInflater;

    public BindableRecycleViewAdapter(@NonNull Context context) {
        this(context, 0, null);
    }

    public BindableRecycleViewAdapter(@NonNull Context context,
            @LayoutRes int viewId) {
        this(context, viewId, null);
    }

    public BindableRecycleViewAdapter(@NonNull Context context,
            @LayoutRes int viewId,
            @Nullable IObservableCollection<Type> collection) {
        mContext = context;
        mCollection = collection;
        mDefaultLayoutId = viewId;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = onCreateView(viewType, mInflater, parent);
        // BindableViewHolder adds nothing to the base holder; binding works on its itemView.
        return new BindableViewHolder(view);
    }

    /**
     * Override to map view types to layouts; the default gives mDefaultLayoutId for every type,
     * which is 0 after the context-only constructor.
     */
    protected int getLayoutIdForViewType(int viewType) {
        return mDefaultLayoutId;
    }

    @NonNull
    protected View onCreateView(int viewType, @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The same footer instance is returned on every call; it is never inflated.
        if (viewType == KEY_VIEWTYPE_FOOTER) {
            return footer;
        } else {
            return inflater.inflate(getLayoutIdForViewType(viewType), parent, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items and a footer, getItemCount is 4, so position 3 gets the footer type.
        if (footer != null && position == getItemCount() - 1) {
            return KEY_VIEWTYPE_FOOTER;
        } else {
            return super.getItemViewType(position);
        }
    }

    private void fireItemClickListener(@NonNull View view, int position) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClicked(view, position);
        }
    }

    protected @Nullable
    Type getItem(int position) {
        return mCollection == null ? null : mCollection.getItem(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The size check keeps the footer row, whose position equals the collection size, out of
        // item binding.
        if (getCollection() != null && position < getCollection().size()) {
            final Type item = getItem(position);
            // As in the other adapters, bind(item) wins when a view implements both interfaces.
            if (viewHolder.itemView instanceof IBindableView) {
                ((IBindableView) viewHolder.itemView).bind(item);
            } else if (viewHolder.itemView instanceof IBindableListViewItem) {
                ((IBindableListViewItem) viewHolder.itemView).bind(item, position);
            }
        }
        // The footer comparison means the footer row never reports clicks or long presses.
        if (mItemClickListener != null && viewHolder.itemView != footer) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, so it stays current after moves
                    // or removals without binding again.
                    fireItemClickListener(view, viewHolder.getAdapterPosition());
                }
            });
        }
        if (longPressListener != null && viewHolder.itemView != footer) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The field is read again at press time; if the listener has been cleared,
                    // false is returned and the press is not consumed.
                    ItemLongPressListener listener = longPressListener;
                    return listener != null
                            && listener.onItemLongPressed(view, viewHolder.getAdapterPosition());
                }
            });
        }
    }

    public void setItemClickListener(@Nullable ItemClickListener listener) {
        mItemClickListener = listener;
        // A full refresh makes onBindViewHolder run again and install the click handler on visible
        // rows.
        notifyDataSetChanged();
    }

    public void setLongPressListener(@Nullable ItemLongPressListener listener) {
        this.longPressListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Item count plus one for the footer; with no collection and a footer set, the footer is
        // the only row.
        return (mCollection == null ? 0 : mCollection.size()) + (footer != null ? 1 : 0);
    }

    public void setCollection(@Nullable IObservableCollection<Type> collection,
            boolean notifyDataSetChanged) {
        // The adapter registers no observer on the collection, so changes reach the screen only
        // through this flag or the caller's own notifications.
        mCollection = collection;
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public @Nullable
    IObservableCollection<Type> getCollection() {
        return mCollection;
    }

    public @NonNull
    Context getContext() {
        return mContext;
    }

    public int getDefaultLayoutId() {
        return mDefaultLayoutId;
    }

    public void setCollection(@Nullable IObservableCollection<Type> collection) {
        // Swaps the collection without any refresh.
        setCollection(collection, false);
    }

    public void setFooter(@Nullable View view) {
        this.footer = view;
    }

    public interface ItemClickListener {

        /**
         * Receives the clicked row view (typed as Object) and its adapter position.
         */
        void onItemClicked(@NonNull Object item, int position);
    }

    public interface ItemLongPressListener {

        /**
         * Returning true consumes the long press.
         */
        boolean onItemLongPressed(@NonNull View item, int position);
    }

    public static class BindableViewHolder extends RecyclerView.ViewHolder {

        public BindableViewHolder(View itemView) {
            super(itemView);
        }
    }

}
