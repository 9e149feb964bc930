/*
 * Adapts a collection of groups to a RecyclerView by flattening it into one list, in which each
 * group gives a header row followed by its child rows. invalidateCache walks the groups twice:
 * first it counts the rows, then it fills two parallel arrays of items and view types. After that,
 * every position lookup is a plain array read. Only the constructor, invalidateCache and
 * setCollection rebuild these arrays. So after the groups or their children change,
 * invalidateCache must run before RecyclerView is notified, or the counts and positions come from
 * the old arrays.
 */
package co.selrania.android.collections.bindable.adapters.grouped;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.view.IBindableListViewItem;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.IObservableCollection;

import java.util.ArrayList;

public class BindableCachedGroupedRecycleViewAdapter<T extends IGroup> extends RecyclerView.Adapter {

    @NonNull
    protected Context context;
    protected int viewHeaderId;
    protected int viewId;
    @NonNull
    protected IObservableCollection<T> mCollection;
    private LayoutInflater mInflater;
    private BindableCachedGroupedRecycleViewAdapter.ItemClickListener mItemClickListener;
    /**
     * Row items in list order, each group's header object followed by its children; this array
     * runs parallel to mViewTypeCache and has mCachedCount slots.
     */
    private Object[] mFlatCollection;
    /**
     * View type for each row, HEADER_VIEW_TYPE or CELL_VIEW_TYPE, at the same index as its item in
     * mFlatCollection.
     */
    private int[] mViewTypeCache;

    public static final int HEADER_VIEW_TYPE = 0;
    public static final int CELL_VIEW_TYPE = 1;

    /**
     * Row count the arrays were built for; it is -1 until the first build, and it is set back to
     * -1 when the collection is set to null.
     */
    private int mCachedCount = -1;

    public BindableCachedGroupedRecycleViewAdapter(@NonNull Context context,
                                                   @NonNull int layoutHeaderId,
                                                   @NonNull int layoutId) {
        // Starts with an empty collection, so the first cache holds zero rows.
        this(context, layoutHeaderId, layoutId, new ArrayListObservable<T>(new ArrayList<T>(0)));
    }

    /**
     * Adapter with content
     */
    public BindableCachedGroupedRecycleViewAdapter(@NonNull Context context,
                                                   @NonNull int layoutHeaderId,
                                                   @NonNull int layoutId,
                                                   @NonNull IObservableCollection<T> collection) {
        this.context = context;
        this.mCollection = collection;
        this.viewHeaderId = layoutHeaderId;
        this.viewId = layoutId;
        this.mInflater = LayoutInflater.from(context);
        // Builds the arrays here so that getItemCount and position lookups work before the first
        // bind.
        invalidateCache();
    }

    public static class BindableViewHolder extends RecyclerView.ViewHolder {
        public BindableViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only the two view types that calculateCache stores can reach here; any other value is
        // rejected.
        if (viewType == HEADER_VIEW_TYPE) {
            view = mInflater.inflate(viewHeaderId, parent, false);
        } else if (viewType == CELL_VIEW_TYPE) {
            view = mInflater.inflate(viewId, parent, false);
        } else {
            throw new RuntimeException("Inflating neither a header or cell ...");
        }
        return new BindableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // A view implementing both interfaces gets only the one-argument bind, and a view
        // implementing neither is left unbound but still gets the click listener.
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
                // Reads the position at click time, so a row that has moved since it was bound
                // reports where it is now.
                fireItemClickListener(v, viewHolder.getAdapterPosition());
            }
        });
    }

    public void setItemClickListener(BindableCachedGroupedRecycleViewAdapter.ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Gets the item attached to this list position
     */
    public Object getChildItem(int listPos) {
        // Positions outside 0 to mCachedCount - 1 throw. For groups with 2 and 1 children,
        // position 3 is the second header and position 4 is its only child.
        return mFlatCollection[listPos];
    }

    @Override
    public int getItemCount() {
        return mCachedCount;
    }

    @Override
    public int getItemViewType(int listPos) {
        return mViewTypeCache[listPos];
    }

    public boolean isCell(int listPos) {
        return getItemViewType(listPos) == CELL_VIEW_TYPE;
    }

    /**
     * The cache is rebuilt before the optional notifyDataSetChanged, so RecyclerView then reads
     * the new count and types.
     */
    public void setCollection(@NonNull IObservableCollection<T> collection, boolean forceReload) {
        this.mCollection = collection;
        invalidateCache();
        if (forceReload)
            notifyDataSetChanged();
    }

    /**
     * Rebuilds the flattened item and view type caches from the collection.
     * Does not notify the adapter of any change.
     */
    public void invalidateCache() {
        mCachedCount = calculateTotalCacheLength();
        calculateCache(mCollection);
    }

    private void calculateCache(IObservableCollection<T> mCollection) {
        // Both arrays are sized from mCachedCount, so calculateTotalCacheLength must already have
        // run on this same collection for the offsets below to fit exactly.
        mViewTypeCache = new int[mCachedCount];
        mFlatCollection = new Object[mCachedCount];

        int offset = 0;
        for (int i = 0; i < mCollection.size(); i++) {
            IGroup group = mCollection.getItem(i);
            mViewTypeCache[offset] = HEADER_VIEW_TYPE;
            mFlatCollection[offset] = group.getHeader();
            ++offset;
            IObservableCollection<?> collection = group.getChilds();
            // A group whose children are null gives only its header row.
            if (collection != null)
                for (int j = 0; j < collection.size(); j++) {
                    mViewTypeCache[offset] = CELL_VIEW_TYPE;
                    mFlatCollection[offset] = collection.getItem(j);
                    ++offset;
                }

        }
    }

    /**
     * Counts one header row per group plus that group's children; for groups with 2, null and 1
     * children, the total is 3 + 1 + 2 = 6.
     */
    private int calculateTotalCacheLength() {
        int total = 0;
        for (int i = 0; i < mCollection.size(); i++) {
            IGroup group = mCollection.getItem(i);
            if (group.getChilds() != null)
                total += group.getChilds().size();
            total++; // for header
        }
        return total;
    }

    @NonNull
    public IObservableCollection<T> getCollection() {
        return mCollection;
    }

    /**
     * Sets a new observable collection.
     */
    public void setCollection(IObservableCollection<T> mCollection) {
        // Unlike the two-argument overload, this never notifies RecyclerView.
        this.mCollection = mCollection;
        if (mCollection != null) {
            invalidateCache();
        } else {
            mCachedCount = -1;
        }
    }

    private void fireItemClickListener(@NonNull View view, int position) {
        // Clicks that happen before a listener is set are ignored.
        if (mItemClickListener != null) {
            mItemClickListener.onItemClicked(view, position);
        }
    }

    public interface ItemClickListener {
        void onItemClicked(@NonNull View view, int position);
    }

}
