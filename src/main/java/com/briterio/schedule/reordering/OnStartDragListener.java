/*
 * Single-method callback that receives the view holder whose drag should begin.
 */
package com.briterio.schedule.reordering;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked to start a drag, e.g. when a drag handle is touched.
 */
public interface OnStartDragListener
{
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
