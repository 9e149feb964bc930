/*
 * Configures a RecyclerView ItemTouchHelper for vertical reordering that a handle starts, and
 * forwards what happens to two listeners. Each time a dragged row crosses another, onMove hands
 * both adapter positions to the adapter and returns its answer. Selection and clearing tell a view
 * holder that implements the holder interface when it is picked up and when it settles.
 */
package com.briterio.schedule.reordering;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical drag only, started by the caller (a handle) rather than by a long press; no swipe.
 * Moves go to the {@link ItemTouchHelperAdapter}, pick-up and release to the
 * {@link ItemTouchHelperViewHolder}.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter)
    {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder)
    {
        // Up and down as drag flags, and zero swipe flags.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
            @NonNull RecyclerView.ViewHolder target)
    {
        // The adapter's answer tells ItemTouchHelper whether the move happened, and only a true
        // answer counts as a completed move.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
    {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // Only a non-idle state means a holder was picked up; on release the state is idle and the
        // holder can be null.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder)
        {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder)
    {
        // The base call resets the view's drag state before the holder is told it was let go.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder)
        {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
