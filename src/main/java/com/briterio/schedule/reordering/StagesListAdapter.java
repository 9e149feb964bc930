/*
 * Binds a list of Stage objects to StageView rows for the reorder screen, each row with a drag
 * handle. A press on a handle asks the OnStartDragListener to start a drag for that row's holder.
 * Moves and dismissals arrive through the ItemTouchHelperAdapter methods, which change the list in
 * place and notify the RecyclerView. After every move the reorder listener receives the whole list
 * in its new order.
 */
package com.briterio.schedule.reordering;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.briterio.performers.model.database.entity.Stage;
import com.briterio.schedule.R;
import com.briterio.schedule.view.StageView;

import java.util.Collections;
import java.util.List;

public class StagesListAdapter
        extends RecyclerView.Adapter<StagesListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter
{
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder
    {
        /**
         * The row's root view is cast directly, so the row layout's root must be a StageView.
         */
        public final StageView stageView;
        public final ImageView handleView;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            stageView = (StageView)itemView;
            handleView = (ImageView)itemView.findViewById(R.id.handle);
        }

        /**
         * Drag highlight: rows turn light gray while selected, and onItemClear sets color 0, which
         * is fully transparent.
         */
        @Override
        public void onItemSelected()
        {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear()
        {
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * The same list object given to the constructor, not a copy, so moves and dismissals also
     * change the caller's list.
     */
    private final List<Stage> mItems;

    private final OnStartDragListener mDragStartListener;
    private OnStageReorderedListener mOnStageReorderedListener;

    public void setOnStageReorderedListener(OnStageReorderedListener onStageReorderedListener)
    {
        mOnStageReorderedListener = onStageReorderedListener;
    }

    public StagesListAdapter(List<Stage> items, OnStartDragListener dragStartListener)
    {
        mDragStartListener = dragStartListener;
        mItems = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_li_stage, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position)
    {
        holder.stageView.bind(mItems.get(position));
        // A new listener is set on every bind because holders are recycled; it captures the
        // holder, not the position, so a drag always starts for the row now shown.
        holder.handleView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (MotionEventCompat.getActionMasked(event)
                        == MotionEvent.ACTION_DOWN)
                {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle's other touch
                // handling still receives the event.
                return false;
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    @Override
    public void onItemDismiss(int position)
    {
        // Removing the item and then notifying keeps the adapter's count and the RecyclerView's
        // rows in step.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)
    {
        // A target past the end is clamped to the last index; with 4 items, a toPosition of 5
        // becomes 3. fromPosition is used as given.
        toPosition = Math.min(toPosition, mItems.size()-1);
        // Swaps the two entries; moving from 0 to 2 in [A, B, C] gives [C, B, A].
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if(mOnStageReorderedListener != null)
        {
            // The listener gets the live list after each single move, so during one drag it may be
            // called several times.
            mOnStageReorderedListener.onStagesReordered(mItems);
        }
        return true;
    }


    public interface OnStageReorderedListener
    {
         void onStagesReordered(List<Stage> reorderedStages);
    }
}
