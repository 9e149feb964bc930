/*
 * Implemented by view holders that react to the start and the end of a drag.
 */
package com.briterio.schedule.reordering;

/**
 * A view holder told when its item is picked up for a drag and when it is let go.
 */
public interface ItemTouchHelperViewHolder
{
    void onItemSelected();

    void onItemClear();
}
