/*
 * Adapts a collection of groups to a RecyclerView as one flat list, with each group's header row
 * followed by its child rows. Rather than storing a flattened copy, it works out every position on
 * demand by walking the groups. Only the row count is cached. An observer registered on the
 * adapter itself drops that count whenever the adapter reports a full change, an insertion or a
 * removal, and setCollection drops it too. Headers always use the header layout, while child rows
 * go through getChildItemViewType and getLayoutIdForViewType, which subclasses can override to
 * give children several layouts.
 */
package co.selrania.android.collections.bindable.adapters.grouped;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.IObservableCollection;
import co.selrania.android.collections.collections.observable.ObservableCollection;

import java.util.ArrayList;

public class BindableGroupedRecycleViewAdapter<T extends IGroup> extends RecyclerView.Adapter {

    @NonNull
    protected Context context;
    protected int viewHeaderId;
    protected int mDefaultLayoutId;
    @NonNull
    protected IObservableCollection<T> mCollection;
    private LayoutInflater mInflater;
    private ItemClickListener mItemClickListener;

    public static final int HEADER_VIEW_TYPE = 0;
    public static final int CELL_VIEW_TYPE = 1;

    /**
     * -1 means getItemCount must recompute the count on its next call.
     */
    private int mCachedCount = -1;

    public BindableGroupedRecycleViewAdapter(@NonNull Context context,
                                             @NonNull int layoutHeaderId) {
        // Passes 0 as the default child layout, which leaves child layouts to an override of
        // getLayoutIdForViewType.
        this(context, layoutHeaderId, 0, new ArrayListObservable<T>(new ArrayList<T>(0)));
    }

    public BindableGroupedRecycleViewAdapter(@NonNull Context context,
                                             @NonNull int layoutHeaderId,
                                             @NonNull int defaultLayoutId) {
        this(context, layoutHeaderId, defaultLayoutId, new ArrayListObservable<T>(new ArrayList<T>(0)));
    }

    /**
     * Adapter with content
     */
    public BindableGroupedRecycleViewAdapter(@NonNull Context context,
                                             @NonNull int layoutHeaderId,
                                             @NonNull int defaultLayoutId,
                                             @NonNull ObservableCollection<T> collection) {
        this.context = context;
        this.mCollection = collection;
        this.viewHeaderId = layoutHeaderId;
        this.mDefaultLayoutId = defaultLayoutId;
        this.mInflater = LayoutInflater.from(context);
        // Any notified change may change the row count, so the cached count is dropped.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mCachedCount = -1;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mCachedCount = -1;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mCachedCount = -1;
            }
        });
    }


    public static class BindableViewHolder extends RecyclerView.ViewHolder {
        public BindableViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every type other than HEADER_VIEW_TYPE is treated as a child type, so child types
        // returned by getChildItemViewType must not be 0.
        if (viewType == HEADER_VIEW_TYPE) {
            view = mInflater.inflate(viewHeaderId, parent, false);
        } else {
            view = mInflater.inflate(getLayoutIdForViewType(viewType), parent, false);
        }
        return new BindableViewHolder(view);
    }

    /**
     * Allows for the view type to be resolved to different layouts.
     * Override this method to add more logic.
     */
    protected int getLayoutIdForViewType(int viewType) {
        return mDefaultLayoutId;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // A view implementing both interfaces gets only the one-argument bind, and a view
        // implementing neither is left unbound.
        if (viewHolder.itemView instanceof IBindableView) {
            IBindableView view = (IBindableView) viewHolder.itemView;
            view.bind(getChildItem(position));
        } else if (viewHolder.itemView instanceof IBindableListViewItem) {
            IBindableListViewItem view = (IBindableListViewItem) viewHolder.itemView;
            view.bind(getChildItem(position), position);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound position, so a row that
                // has moved reports its current place.
                fireItemClickListener(v, viewHolder.getAdapterPosition());
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Gets the item attached to this list position
     */
    public Object getChildItem(int listPos) {

        // The walk keeps startListPos as the number of children seen so far and offsetForHeaders
        // as the headers seen so far plus one, so childIndex is the position relative to the
        // current group's first child.
        int childIndex = 0;
        int startListPos = 0;
        int offsetForHeaders = 1;
        for (int index = 0; index < mCollection.size(); index++) {

            // Example with groups of 2 and 1 children, position 3: in the first group childIndex
            // is 2, which is not below 2. In the second group childIndex is -1 and the header test
            // gives 2 + 2 - 1 = 3, so the second header is returned.
            childIndex = listPos - startListPos - offsetForHeaders;

            // test if child or header (-1 to 0 Index )
            if (listPos == 0 || listPos == offsetForHeaders + startListPos - 1) {
                return mCollection.getItem(index).getHeader();
            }

            if (childIndex < mCollection.getItem(index).getChilds().size()) {
                return mCollection.getItem(index).getChilds().getItem(childIndex);
            }

            // + 1 for header add up childs
            offsetForHeaders = offsetForHeaders + 1;
            startListPos = startListPos + mCollection.getItem(index).getChilds().size();
        }
        // Reached when listPos is past the last row.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        // cache result until the collection is set again or a change is notified
        if (mCachedCount == -1) {
            int sum = 0;
            if (mCollection != null)
                for (int index = 0; index < mCollection.size(); index++) {
                    sum = sum + mCollection.getItem(index).getChilds().size();
                }

            // Adds one header row per group; a null collection counts as zero rows.
            mCachedCount = sum + (mCollection != null ? mCollection.size() : 0);
        }

        return mCachedCount;
    }

    @Override
    public int getItemViewType(int listPos) {
        if (mCollection == null) {
            return getChildItemViewType(listPos);
        }

        // A header sits exactly at startListPos + index, because index headers and startListPos
        // children come before it. Example with groups of 2 and 1 children: position 3 equals 2 +
        // 1 and is a header, while position 1 is below 0 + 1 in the second pass and so is a child.
        int startListPos = 0;
        for (int index = 0; index < mCollection.size(); index++) {
            if (startListPos + index == listPos) {
                return HEADER_VIEW_TYPE;
            } else if (listPos < startListPos + index) {
                return getChildItemViewType(listPos);
            } else {
                startListPos = startListPos + mCollection.getItem(index).getChilds().size();
            }

        }

        // Positions after the last group's header end up here and are that group's children.
        return getChildItemViewType(listPos);
    }

    public boolean isCell(int listPos) {
        // Any non-header type counts as a cell, matching how onCreateViewHolder routes child
        // types.
        return getItemViewType(listPos) != HEADER_VIEW_TYPE;
    }

    public void setCollection(IObservableCollection<T> collection, boolean forceReload) {
        this.mCollection = collection;
        mCachedCount = -1;
        // The count is dropped before notifying, so RecyclerView reads the new total.
        if (forceReload)
            notifyDataSetChanged();
    }

    /**
     * Gets the underlying observable collection.
     */
    @Nullable
    public IObservableCollection<T> getCollection() {
        return mCollection;
    }

    /**
     * Sets a new observable collection.
     */
    public void setCollection(IObservableCollection<T> mCollection) {
        this.mCollection = mCollection;
        // Does not notify RecyclerView; the caller must do that for the rows to refresh.
        mCachedCount = -1;
    }

    private void fireItemClickListener(@NonNull View view, int position) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClicked(view, position);
        }
    }

    /**
     * Returns the child type for every position; an override can pick other types per position,
     * and getLayoutIdForViewType maps them to layouts.
     */
    public int getChildItemViewType(int listPos) {
        return CELL_VIEW_TYPE;
    }

    public interface ItemClickListener {
        void onItemClicked(@NonNull View view, int position);
    }

}
