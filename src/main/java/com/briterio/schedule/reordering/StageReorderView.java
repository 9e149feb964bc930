/*
 * Shows the stages that have a performance on a chosen day as a list the user can reorder by
 * dragging. onFinishInflate inflates the layout and configures the RecyclerView, so it must run
 * before setCurrentDay, which reads that RecyclerView. Each setCurrentDay reloads the stages from
 * StageDataProvider and builds a fresh StagesListAdapter. It then sizes the list to its rows and
 * replaces the ItemTouchHelper. The adapter calls back into onStartDrag when a row's handle is
 * pressed. The reorder listener is held here so that it can be handed to every adapter that setup
 * creates.
 */
package com.briterio.schedule.reordering;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.performers.model.provider.StageDataProvider;
import com.briterio.schedule.R;

import java.util.List;

public class StageReorderView extends FrameLayout
        implements OnStartDragListener
{
    /**
     * Day whose stages setup loads; it is only changed through setCurrentDay.
     */
    private int mDayId;
    private StagesListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Kept on the view because setup replaces the adapter on every day change, and each new
     * adapter has to be given this listener again.
     */
    private StagesListAdapter.OnStageReorderedListener mOnStageReorderedListener;

    public StageReorderView(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }


    public StageReorderView(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }


    public StageReorderView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @TargetApi(21)
    public StageReorderView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr,
            int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
    }


    /**
     * Forwards to the current adapter if one exists; when this is called before setCurrentDay,
     * setup applies the stored listener later instead.
     */
    public void setOnStageReorderedListener(StagesListAdapter.OnStageReorderedListener onStageReorderedListener)
    {
        mOnStageReorderedListener = onStageReorderedListener;
        if(mAdapter != null)
        {
            mAdapter.setOnStageReorderedListener(onStageReorderedListener);
        }
    }

    /**
     * Reloads and rebuilds the whole list, so it must come after onFinishInflate has set
     * mRecyclerView.
     */
    public void setCurrentDay(int dayId)
    {
        mDayId = dayId;
        setup();
    }

    private void setup()
    {
        List<Stage> stages =
                DataProviders.from(getContext())
                        .get(StageDataProvider.class)
                        .findAllWithPerformanceForDay(mDayId);

        mAdapter = new StagesListAdapter(stages, this);
        mRecyclerView.setAdapter(mAdapter);
        // The height is the item count times ScreenUtils.dp2px of 48, capped at the screen height;
        // with 96 per row and 5 stages that gives 480 unless the screen is shorter, so the list
        // fits its rows without overflowing the screen.
        double height = Math.min(ScreenUtils.getHeightPx(getContext()), mAdapter.getItemCount()*ScreenUtils.dp2px(getContext(), 48));
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        params.height = (int) height;
        mRecyclerView.setLayoutParams(params);

        // Detaching with null removes the old helper's touch handling from the list, so only the
        // new helper, built around the new adapter, reacts to drags.
        if(mItemTouchHelper != null)
        {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        if(mOnStageReorderedListener != null)
        {
            mAdapter.setOnStageReorderedListener(mOnStageReorderedListener);
        }
    }

    @Override protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Attaching to this view makes the inflated layout's views children of this FrameLayout,
        // which is why the list can be looked up on the next line.
        LayoutInflater.from(getContext()).inflate(R.layout.schedule_view_reorder, this, true);
        mRecyclerView = ButterKnife.findById(this, R.id.list_allstages);
        mRecyclerView.setHasFixedSize(true);
        // The list is laid out vertically, one stage per row.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Only the adapter calls this, from a handle press, and adapters only exist after setup has
     * created mItemTouchHelper.
     */
    @Override public void onStartDrag(RecyclerView.ViewHolder viewHolder)
    {
        mItemTouchHelper.startDrag(viewHolder);
    }

}
