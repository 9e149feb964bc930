/*
 * Adds drag-to-reorder and swipe-to-remove to the bindable RecyclerView adapter through an
 * ItemTouchHelper attached to the RecyclerView given at construction. The helper's callback
 * forwards each event to an overridable method on the adapter. onMove and onSwiped then change the
 * backing collection, post the matching RecyclerView notification and call the listener.
 * getMovementFlags enables dragging only while a drag listener is set and swiping only while a
 * swipe listener is set. The threshold and drawing hooks default to the helper's own values or to
 * nothing.
 */
package co.selrania.android.collections.bindable.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.collections.observable.IObservableCollection;

public class MovableBindableRecyclerViewAdapter<T>
        extends BindableRecycleViewAdapter<T> {

    /**
     * Created and attached in init; startDrag uses it to begin a drag from code.
     */
    protected ItemTouchHelper itemTouchHelper;
    private @Nullable
    ItemDragListener<T> itemDraglistener;
    private @Nullable
    SwipeListener<T> swipeListener;
    /**
     * Target of attachToRecyclerView; the constructor takes it so the helper is attached as soon
     * as the adapter exists.
     */
    private RecyclerView recyclerView;

    public MovableBindableRecyclerViewAdapter(@NonNull Context context,
            @LayoutRes int viewId,
            @Nullable IObservableCollection<T> collection, @NonNull RecyclerView recyclerView) {
        super(context, viewId, collection);
        this.recyclerView = recyclerView;
        init();
    }

    private void init() {
        itemTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.Callback() {
                    @Override
                    public int getMovementFlags(RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder) {
                        return MovableBindableRecyclerViewAdapter.this
                                .getMovementFlags(recyclerView, viewHolder);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return MovableBindableRecyclerViewAdapter.this
                                .onMove(recyclerView, viewHolder, target);
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        MovableBindableRecyclerViewAdapter.this.onSwiped(viewHolder, direction);
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                            boolean isCurrentlyActive) {
                        // The adapter hook runs before the helper's default drawing, which moves
                        // the row by dX and dY.
                        MovableBindableRecyclerViewAdapter.this
                                .onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                                        isCurrentlyActive);
                        super
                                .onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                                        isCurrentlyActive);
                    }

                    @Override
                    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                        // The helper's default is passed in so an override can adjust it; a null
                        // result falls back to that default.
                        Float f = MovableBindableRecyclerViewAdapter.this.
                                getSwipeThreshold(super.getSwipeThreshold(viewHolder), viewHolder);
                        return f != null ? f : super.getSwipeThreshold(viewHolder);
                    }

                    @Override
                    public float getSwipeVelocityThreshold(float defaultValue) {
                        Float f = MovableBindableRecyclerViewAdapter.this
                                .getSwipeVelocityThreshold(defaultValue);
                        return f != null ? f : super.getSwipeVelocityThreshold(defaultValue);
                    }
                });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is vertical only and swipe is horizontal both ways; for example, with only a swipe
        // listener set, the drag flags are 0 and rows swipe toward START or END.
        return ItemTouchHelper.Callback.makeMovementFlags(
                isDragEnabled() ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0,
                isSwipeEnabled() ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        // The item is read at the source position before onItemMoved removes it.
        onItemMoved(getItem(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition(),
                target.getAdapterPosition());
        // Returning true always makes the helper treat each hover over another row as a completed
        // move.
        return true;
    }

    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        onItemSwiped(getItem(viewHolder.getAdapterPosition()), viewHolder.itemView,
                viewHolder.getAdapterPosition(), direction);
    }

    /**
     * Returning null makes the callback use the helper's own velocity threshold; the default
     * returns the value given.
     */
    @Nullable
    protected Float getSwipeVelocityThreshold(float defaultValue) {
        return defaultValue;
    }

    /**
     * Empty hook for custom drawing while a row is swiped or dragged.
     */
    protected void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                               float dX, float dY, int actionState, boolean isCurrentlyActive) {

    }

    protected float getSwipeThreshold(float defaultValue, RecyclerView.ViewHolder viewHolder) {
        return defaultValue;
    }

    public void setSwipeListener(@Nullable SwipeListener<T> listener) {
        this.swipeListener = listener;
    }

    public void setItemDraglistener(@Nullable ItemDragListener<T> listener) {
        this.itemDraglistener = listener;
    }

    /**
     * Begins a drag on the given holder's row; the callback still supplies the movement flags.
     */
    public void startDrag(@NonNull RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Override to allow dragging without a listener or to turn it off.
     */
    protected boolean isDragEnabled() {
        return itemDraglistener != null;
    }

    protected boolean isSwipeEnabled() {
        return swipeListener != null;
    }

    /**
     * Removes, then inserts: in a 5-item list, moving index 2 to 4 removes it (size 4) and adds it
     * at index 4, the end.
     */
    private void onItemMoved(T item, int fromPosition, int toPosition) {
        if (getCollection() != null) {
            getCollection().remove(fromPosition);
            // Clamps the target to the shrunken size so the insert stays in range after the
            // removal.
            if (toPosition > getCollection().size()) {
                toPosition = getCollection().size();
            }
            getCollection().add(item, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            fireItemDragged(item, fromPosition, toPosition);
        }
    }

    /**
     * Removes the swiped element and notifies the removal before calling the listener, which gets
     * the original position and the updated collection.
     */
    protected void onItemSwiped(T item, View view, int position, int direction) {
        if (getCollection() != null) {
            getCollection().remove(position);
            notifyItemRemoved(position);
            fireItemSwiped(item, view, position, direction);
        }
    }

    protected void fireItemSwiped(T item, View view, int position, int direction) {
        if (swipeListener != null) {
            swipeListener.onSwiped(item, view, position, direction);
        }
    }

    private void fireItemDragged(T item, int fromPosition, int toPosition) {
        if (itemDraglistener != null) {
            itemDraglistener.onItemDragged(item, fromPosition, toPosition);
        }
    }

    /**
     * Called after each completed move with the item and its old and new positions.
     */
    public interface ItemDragListener<T> {

        void onItemDragged(T item, int fromPosition, int toPosition);
    }

    /**
     * Called after the swiped item is removed; direction is the ItemTouchHelper direction flag of
     * the swipe.
     */
    public interface SwipeListener<T> {

        void onSwiped(T item, View view, int position, int direction);
    }
}
