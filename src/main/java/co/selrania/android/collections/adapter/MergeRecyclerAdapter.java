/*
 * Concatenates parts by walking mAdapters in order and subtracting each part's item count until a
 * position falls inside one. The same walk serves counting, view types, binding and offsets, so
 * nothing is cached and each lookup costs one pass over the parts. View types are renumbered
 * lazily in getItemViewType into a table of (part, local type) pairs, which onCreateViewHolder
 * reads back. Each part gets an observer that shifts its change events by the offset computed at
 * the moment of the event.
 */
package co.selrania.android.collections.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters (and single views, e.g. a header) one after the other in one
 * RecyclerView, in the order they were added. Changes reported by the parts are passed on at their
 * merged positions.
 */
public class MergeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parts in add order. A part's rows start right after the summed counts of all earlier parts.
     */
    private final List<RecyclerView.Adapter> mAdapters = new ArrayList<>();
    /**
     * Merged view type i stands for part mTypeAdapters[i] with its own view type mTypeLocal[i].
     */
    private final List<RecyclerView.Adapter> mTypeAdapters = new ArrayList<>();
    /**
     * Parallel to mTypeAdapters: index i of both lists describes merged type i. Entries are only
     * appended, so a merged type never changes meaning.
     */
    private final List<Integer> mTypeLocal = new ArrayList<>();

    /**
     * Adds a single view as the next row.
     */
    public void addView(@NonNull View view) {
        addAdapter(new SingleViewAdapter(view));
    }

    /**
     * Adds all rows of the adapter after the parts added before.
     */
    @SuppressWarnings("unchecked")
    public void addAdapter(@NonNull final RecyclerView.Adapter adapter) {
        mAdapters.add(adapter);
        // The observer keeps the part itself, not a fixed offset, so the offset reflects the
        // current counts of earlier parts when an event arrives.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A part-wide change has no known range, so the whole merged list is refreshed.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Each moved item keeps its relative place. With offset 3, moving 2 items from 0
                // to 5 sends 3 to 8 and 4 to 9.
                int offset = offsetOf(adapter);
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(offset + fromPosition + i, offset + toPosition + i);
                }
            }
        });
        // Announced as a full change because the new part may already hold items, which appear
        // after all existing rows.
        notifyDataSetChanged();
    }

    /**
     * Sums the counts of the parts before the given one. For a header view followed by a 5-row
     * adapter, the adapter's offset is 1 and the header's is 0.
     */
    private int offsetOf(RecyclerView.Adapter adapter) {
        int offset = 0;
        for (RecyclerView.Adapter part : mAdapters) {
            if (part == adapter) {
                break;
            }
            offset += part.getItemCount();
        }
        // A part not in the list gets the total count, which is why findRelativeAdapterPositionIn
        // also checks contains.
        return offset;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter part : mAdapters) {
            count += part.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (RecyclerView.Adapter part : mAdapters) {
            int count = part.getItemCount();
            if (position < count) {
                int local = part.getItemViewType(position);
                // Linear search over every pair seen so far; the table grows only when a new
                // combination shows up.
                for (int i = 0; i < mTypeAdapters.size(); i++) {
                    if (mTypeAdapters.get(i) == part && mTypeLocal.get(i) == local) {
                        return i;
                    }
                }
                mTypeAdapters.add(part);
                mTypeLocal.add(local);
                return mTypeAdapters.size() - 1;
            }
            position -= count;
        }
        // Reached when the position is at or beyond the total count.
        throw new IndexOutOfBoundsException();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView asks for a position's type before creating a holder for it, so viewType is
        // an index that getItemViewType has already added.
        return mTypeAdapters.get(viewType).onCreateViewHolder(parent, mTypeLocal.get(viewType));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Same walk as getItemViewType, so a holder is bound by the part whose row sits at that
        // position. A position past the end binds nothing.
        for (RecyclerView.Adapter part : mAdapters) {
            int count = part.getItemCount();
            if (position < count) {
                // bindViewHolder makes the part the holder's binding adapter, so the part reads its
                // own positions through getBindingAdapterPosition (see findRelativeAdapterPositionIn).
                part.bindViewHolder(holder, position);
                return;
            }
            position -= count;
        }
    }

    @Override
    public int findRelativeAdapterPositionIn(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
            @NonNull RecyclerView.ViewHolder viewHolder, int localPosition) {
        // A lookup for this adapter itself keeps the merged position.
        if (adapter == this) {
            return localPosition;
        }
        // Example: merged position 4 with the part's offset 1 gives 3. That is returned only if
        // the part holds more than 3 rows; otherwise the result is NO_POSITION.
        int position = localPosition - offsetOf(adapter);
        return mAdapters.contains(adapter) && position >= 0 && position < adapter.getItemCount()
                ? position : RecyclerView.NO_POSITION;
    }

    /**
     * One row showing a fixed view.
     */
    private static class SingleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final View mView;

        SingleViewAdapter(View view) {
            mView = view;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass wrapping the fixed view.
            return new RecyclerView.ViewHolder(mView) {
            };
        }

        /**
         * The view's content is set by whoever created it, so there is nothing to bind per
         * position.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Exactly one row, so this part adds 1 to every later part's offset.
            return 1;
        }
    }
}
