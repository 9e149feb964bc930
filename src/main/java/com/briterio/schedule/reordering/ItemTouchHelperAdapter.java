/*
 * Positions passed in are adapter positions, as read from the view holders at the moment of the
 * call.
 */
package com.briterio.schedule.reordering;

/**
 * Receives the moves and dismissals of a drag from {@link SimpleItemTouchHelperCallback}.
 */
public interface ItemTouchHelperAdapter
{
    /**
     * Called each time a dragged item passes over another one.
     *
     * @return true when the item was moved
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
