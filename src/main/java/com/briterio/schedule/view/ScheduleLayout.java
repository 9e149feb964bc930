/*
 * Shows a day's schedule as a scrollable grid with a stage header row, an hour column and a line
 * marking the current time, all kept in step with the grid's scroll position. open passes the day
 * and stages to ScheduleView, then sizes the header from the stage width and the hour column from
 * the time window that view computed. mHourScale (pixels per millisecond) turns times into
 * vertical pixels for the hour rows, the spacer and the now-line. Scroll-state changes post
 * mStartScroll or mStopScroll on one Handler, which also repeats mUpdateNowLine every minute while
 * the view is attached.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.util.StyleUtil;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.schedule.R;
import com.briterio.schedule.view.scheduleview.BackgroundItemDecorator;
import com.briterio.schedule.view.scheduleview.ScheduleLayoutManager;

import java.util.List;
import java.util.Set;

public class ScheduleLayout extends FrameLayout
{
	ViewGroup stageList;
	ScheduleView scheduleView;
	ViewGroup hourList;
	View nowLine;

	/**
	 * Starts at the dimension resource and is replaced in open by the width ScheduleView actually
	 * lays columns out with.
	 */
	private int mStageWidth;
	private Pair<Long, Long> mTimeWindow;
	/**
	 * Pixels per millisecond: the resource is pixels per hour divided by 3,600,000 ms, so 120 px
	 * per hour gives 120/3,600,000 and a 30-minute slot is 60 px.
	 */
	private double mHourScale;
	/**
	 * Milliseconds between the window start and the previous hour boundary; the hour column and
	 * the now-line are shifted up by this amount, scaled to pixels.
	 */
	private long mHourOffset = 0;
	private int mStageListOffset = 0;
	/**
	 * Cleared by the first touch or the first automatic scroll, so the jump to the current time
	 * happens at most once and never overrides the user.
	 */
	private boolean mShouldFocusOnNowLine = true;

	private ScheduleScrollListener mScheduleScrollListener;

	public ScheduleLayout(@NonNull Context context)
	{
		super(context);
		init(context, null);
	}

	public ScheduleLayout(@NonNull Context context, @NonNull AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		mStageWidth = (int) getResources().getDimension(R.dimen.schedule_stage_width);
		mHourScale = (float) getResources().getDimensionPixelSize(R.dimen.schedule_height_scale) / 3.6E06F;
	}

	/**
	 * Requires onFinishInflate to have run, since it writes to stageList directly; mStopScroll
	 * later animates back to this same value.
	 */
	public void setStageListOffset(int offset)
	{
		mStageListOffset = offset;
		stageList.setTranslationY(mStageListOffset);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		stageList = ButterKnife.findById(this, R.id.stageList);
		scheduleView = ButterKnife.findById(this, R.id.schedule);
		hourList = ButterKnife.findById(this, R.id.hourList);
		nowLine = ButterKnife.findById(this, R.id.nowLine);
		scheduleView.addItemDecoration(new BackgroundItemDecorator(getContext()));
		hourList.setAlpha(0);
		scheduleView.addOnScrollListener(mScrollListener);
		// Returning false lets the RecyclerView still handle the touch; only the flag changes.
		scheduleView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				mShouldFocusOnNowLine = false;
				return false;
			}
		});
	}

	/**
	 * Returns true only when a day and at least one stage were given and the schedule has items.
	 * Every path that reaches the second size check closes a CursorCollection passed as stages;
	 * the early exit for a null day closes it as well.
	 */
	public boolean open(@Nullable EditionDate day, @Nullable List<Stage> stages)
	{
		if (scheduleView == null)
		{
			return false;
		}
		if (stages == null)
		{
			scheduleView.open(null, null);
			return false;
		}
		if (day == null)
		{
			scheduleView.open(null, null);
			if (stages instanceof CursorCollection)
			{
				((CursorCollection) stages).close();
			}
			return false;
		}

		// Open the schedule view
		if (!scheduleView.open(day, stages))
		{
			return false;
		}
		if (stages.size() == 0)
		{
			if (stages instanceof CursorCollection)
			{
				((CursorCollection) stages).close();
			}
			return false;
		}

		// Update the stage list
		mStageWidth = scheduleView.getStageWidth();
		// Reads every stage, so it has to run before the collection is closed just below.
		buildStageList(stages);
		if (stages instanceof CursorCollection)
		{
			((CursorCollection) stages).close();
		}

		// Update the time list
		mTimeWindow = scheduleView.getTimeWindow();
		buildHourList(day);

		// Update the nowLine
		updateNowLine();

		return stages.size() > 0;
	}

	public void setFavoriteIds(@Nullable Set<String> ids)
	{
		scheduleView.setFavoriteIds(ids);
	}

	/**
	 * Header width is stage count times stage width, e.g. 4 stages at 200 px give 800 px, matching
	 * the grid's columns. The final mStopScroll resets the header position and hides the hour
	 * column.
	 */
	private void buildStageList(@NonNull List<Stage> stages)
	{
		ViewGroup.LayoutParams layoutParams = stageList.getLayoutParams();
		layoutParams.width = stages.size() * mStageWidth;
		stageList.setLayoutParams(layoutParams);
		stageList.removeAllViews();

		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(mStageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		StageView itemView;
		for (int i = 0; i < stages.size(); i++)
		{
			itemView = (StageView) inflater.inflate(R.layout.schedule_view_stage, stageList, false);
			itemView.bind(stages.get(i));
			stageList.addView(itemView, itemLayoutParams);
		}
		mStopScroll.run();
	}

	private void buildHourList(@NonNull EditionDate day)
	{
		hourList.removeAllViews();

		if (mTimeWindow == null)
		{
			return;
		}

		long windowWidthMillis = mTimeWindow.second - mTimeWindow.first;
		ViewGroup.LayoutParams layoutParams = hourList.getLayoutParams();
		layoutParams.height = (int) (windowWidthMillis * mHourScale);
		hourList.setLayoutParams(layoutParams);

		// Whole hours only, with a minimum of 1: an 8.5-hour window gives 8 rows.
		int numTimeSlots = Math.max((int) Math.floor(windowWidthMillis / 1000.0F / 60.0F / 60.0F), 1);
		// A start from ScheduleView.open is already rounded down to the hour, so this is 0 and the
		// spacer has zero height.
		mHourOffset = mTimeWindow.first % 3600000L;

		// Add a spacer for the part of the first hour before the window starts
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mHourOffset * mHourScale));
		Space offsetItem = new Space(getContext());
		hourList.addView(offsetItem, itemLayoutParams);

		// Populate the hour list
		itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mHourScale * 60.0 * 60.0 * 1000.0));
		LayoutInflater inflater = LayoutInflater.from(getContext());
		HourView timeSlot;
		for (int i = 0; i < numTimeSlots; i++)
		{
			timeSlot = (HourView) inflater.inflate(R.layout.schedule_view_timeslot, hourList, false);
			// Each row is bound to the start of its own hour, shown in the day's time zone.
			timeSlot.bind(mTimeWindow.first + mHourOffset + 3600000 * i, day.time_zone);
			hourList.addView(timeSlot, itemLayoutParams);
		}
	}

	/**
	 * Used by the scroll listener so the hour column and now-line stay aligned with the grid rows.
	 */
	public double getScaledHourOffset()
	{
		return mHourOffset * mHourScale;
	}

	/**
	 * Hides the line when there is no window or the current time falls outside it. Otherwise it is
	 * placed at elapsed time times scale plus the grid's top padding, e.g. 2.5 h into the window
	 * at 120 px/h gives 300 px plus padding.
	 */
	private void updateNowLine()
	{
		long now = System.currentTimeMillis();
		if (mTimeWindow == null || now < mTimeWindow.first || now > mTimeWindow.second)
		{
			nowLine.setVisibility(GONE);
		}
		else
		{
			// Move the line to the right position
			double margin = (double) (now - mTimeWindow.first) * mHourScale + (double) scheduleView.getPaddingTop();
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nowLine.getLayoutParams();
			layoutParams.setMargins(0, (int) margin, 0, 0);
			nowLine.setLayoutParams(layoutParams);
			nowLine.setVisibility(VISIBLE);

			// Scroll so that the two hours before now are visible above the now line
			if (mShouldFocusOnNowLine)
			{
				mShouldFocusOnNowLine = false;
				double timeInSlotBeforeNow = 2000l * 60 * 60;
				// The scroll is relative to the current position, two hours (7,200,000 ms) earlier
				// than the line; if now is within the first two hours the distance is negative.
				margin = (double) (now - mTimeWindow.first - timeInSlotBeforeNow) * mHourScale + (double) scheduleView.getPaddingTop();
				scheduleView.smoothScrollBy(0, (int) margin);
			}
		}
	}

	/*
	 * Animations on scroll
	 */
	private Handler mHandler = new Handler();

	/**
	 * Slides the stage header to the status-bar padding and fades in the hour column over 250 ms;
	 * clearAnimation first so this wins over a running stop animation.
	 */
	public Runnable mStartScroll = new Runnable()
	{
		@Override
		public void run()
		{
			stageList.clearAnimation();
			stageList.animate()
				.translationY(StyleUtil.getStatusBarPadding(getContext()))
				.setStartDelay(0)
				.setDuration(250)
				.start();
			hourList.clearAnimation();
			hourList.animate()
				.alpha(1f)
				.setStartDelay(0)
				.setDuration(250)
				.start();
			if (mScheduleScrollListener != null)
			{
				mScheduleScrollListener.onStartScroll();
			}
		}
	};

	/**
	 * Inverse of mStartScroll: returns the header to mStageListOffset and fades out the hour
	 * column.
	 */
	public Runnable mStopScroll = new Runnable()
	{
		@Override
		public void run()
		{
			stageList.clearAnimation();
			stageList.animate()
				.translationY(mStageListOffset)
				.setStartDelay(0)
				.setDuration(250)
				.start();
			hourList.clearAnimation();
			hourList.animate()
				.alpha(0f)
				.setStartDelay(0)
				.setDuration(250)
				.start();
			if (mScheduleScrollListener != null)
			{
				mScheduleScrollListener.onStopScroll();
			}
		}
	};

	private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			// In right-to-left layouts the header translation accumulates -dx and is clamped at 0;
			// otherwise it is set from the layout manager's absolute horizontal scroll.
			int scrollX = ((ScheduleLayoutManager) recyclerView.getLayoutManager()).getScrollX();
			int scrollY = (int) (((ScheduleLayoutManager) recyclerView.getLayoutManager()).getScrollY() - getScaledHourOffset());

			if (recyclerView.getLayoutDirection() == RecyclerView.LAYOUT_DIRECTION_RTL)
			{
				float translationX = stageList.getTranslationX() - dx;
				stageList.setTranslationX(Math.max(0, translationX));
			}
			else
			{
				stageList.setTranslationX(scrollX);
			}
			hourList.setTranslationY(scrollY);
			nowLine.setTranslationY(scrollY);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			super.onScrollStateChanged(recyclerView, newState);
			// Removing both pending runnables before posting keeps a stale delayed stop from
			// firing during a new drag. The stop is delayed 250 ms after idle; settling after a
			// fling changes nothing, so the header stays in scroll mode until idle.
			if (newState == RecyclerView.SCROLL_STATE_IDLE)
			{
				mHandler.removeCallbacks(mStartScroll);
				mHandler.removeCallbacks(mStopScroll);
				mHandler.postDelayed(mStopScroll, 250);
			}
			else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
			{
				mHandler.removeCallbacks(mStartScroll);
				mHandler.removeCallbacks(mStopScroll);
				mHandler.post(mStartScroll);
			}
		}
	};

	/**
	 * Update the nowLine location every minute
	 */
	public Runnable mUpdateNowLine = new Runnable()
	{
		@Override
		public void run()
		{
			updateNowLine();
			mHandler.postDelayed(this, 60000L);
		}
	};

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		mHandler.post(mUpdateNowLine);
		if (scheduleView != null)
		{
			// onFinishInflate already registered the listener, so removing first prevents it being
			// added twice.
			scheduleView.removeOnScrollListener(mScrollListener);
			scheduleView.addOnScrollListener(mScrollListener);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		mHandler.removeCallbacks(mUpdateNowLine);
		// The scroll listener is added again in onAttachedToWindow when the view is attached again.
		scheduleView.removeOnScrollListener(mScrollListener);
		super.onDetachedFromWindow();
	}

	public void setScheduleScrollListener(@Nullable ScheduleScrollListener listener)
	{
		mScheduleScrollListener = listener;
	}

	public interface ScheduleScrollListener
	{
		void onStartScroll();

		void onStopScroll();
	}

	/**
	 * Resets the header and hour column to their resting state and notifies the listener.
	 */
	public void onResume()
	{
		mStopScroll.run();
	}
}
