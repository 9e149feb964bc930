/*
 * Vertical list of feed cards that builds its adapter, with stable ids, each time it is attached
 * to a window, and adds horizontal swipe-to-dismiss. Only CardViewHolder rows can be swiped.
 * Swipeable cards fade as they move and are removed through the adapter. Other cards follow the
 * finger at a quarter of the distance, have an unreachable swipe threshold and slide back.
 * onCardsUpdated and close pass through to the adapter and do nothing before the first attach.
 */
package com.briterio.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.adapter.FeedListAdapter;
import com.briterio.feed.viewholder.CardViewHolder;

import java.lang.reflect.Field;

public class FeedListView extends RecyclerView {

    private FeedListAdapter mAdapter;
    private ItemTouchHelper mHelper;

    public FeedListView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FeedListView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(@NonNull Context context) {
        setLayoutManager(
            new LinearLayoutManager(context, VERTICAL, false)
        );

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVerticalScrollBarEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor's preview, where no adapter is built and no swipe helper is
        // attached.
        if (isInEditMode()) return;
        mAdapter = new FeedListAdapter(getContext());

        mAdapter.setHasStableIds(true);
        // swapAdapter with false does not force existing views to be removed and recycled when the
        // adapter is replaced.
        swapAdapter(mAdapter, false);

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView,
                                    @NonNull ViewHolder viewHolder) {
                // Rows of any other holder type return 0 directions and cannot be swiped.
                return viewHolder instanceof CardViewHolder ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
            }

            @Override
            public float getSwipeThreshold(@NonNull ViewHolder viewHolder) {
                Card c = ((CardViewHolder)viewHolder).getCard();
                if (c.isSwipeable()) {
                    return super.getSwipeThreshold(viewHolder);
                }
                else {
                    // A threshold of Float.MAX_VALUE means no drag distance ever counts as a swipe
                    // for this card.
                    return Float.MAX_VALUE;
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c,
                                    @NonNull RecyclerView recyclerView,
                                    @NonNull ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                Card card = ((CardViewHolder) viewHolder).getCard();

                if (card.isSwipeable()) {

                    float width = (float) viewHolder.itemView.getWidth();
                    // Fades with distance: on a 1000px row, dX of -250 gives alpha 0.75, and a
                    // drag across the full width gives 0.
                    float alphaDelta = 1f - Math.abs(dX) / width;
                    viewHolder.itemView.setAlpha(alphaDelta);
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                        isCurrentlyActive);
                }
                else {
                    // Drop the velocity tracker so a fling cannot dismiss the card
                    try {
                        // Uses reflection to reach the helper's private field; any failure is
                        // ignored and the drag goes on as normal.
                        Class helperClass = mHelper.getClass();

                        Field field = helperClass.getDeclaredField("mVelocityTracker");
                        field.setAccessible(true);
                        field.set(mHelper, null);
                    }
                    catch (Exception e) {
                    }

                    // Dividing dX by 4 gives resistance: a 400px drag moves the card only 100px.
                    super.onChildDraw(c, recyclerView, viewHolder, dX / 4, dY, actionState,
                        isCurrentlyActive);
                }
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
                Card c = ((CardViewHolder)viewHolder).getCard();

                if (c.isSwipeable()) {
                    mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
                }
                else {
                    // Fallback for a non-swipeable card that still reaches onSwiped: it slides
                    // back to its place over 500ms.
                    viewHolder.itemView.animate().translationX(0).setInterpolator(new AccelerateInterpolator()).setDuration(500);
                }
            }
        };

        // The view can be attached again; detaching the previous helper first stops two helpers
        // from handling the same touches.
        if (mHelper != null) {
            mHelper.attachToRecyclerView(null);
        }
        mHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mHelper.attachToRecyclerView(this);
    }

    // Reload cards from card manager
    public void onCardsUpdated() {
        Log.d("Card", "FeedListView.onCardsUpdated()");
        if (mAdapter != null) {
            // Reloads only after an adapter exists, that is, after the first window attach.
            mAdapter.reloadData();
        }
    }

    public void close() {
        if (mAdapter != null) {
            mAdapter.close();
        }
    }
}
