/*
 * Lays out one day's performances in a RecyclerView, one column per stage and vertical position by
 * time, through ScheduleLayoutManager. open copies the stages, builds lookups from stage id to
 * colour and column index, derives the day's time window, installs a layout manager and swaps in a
 * ScheduleAdapter over that day's performances. The adapter uses those lookups to place each
 * performance in its column and colour it, and hides performances whose stage is unknown or that
 * are not in the favourite set. Without stages or a day it falls back to a LinearLayoutManager.
 */
package com.briterio.schedule.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.EditionDate;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.entity.Stage;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.schedule.R;
import com.briterio.schedule.view.scheduleview.ScheduleLayoutManager;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ScheduleView extends RecyclerView
{
	private ArtistDataProvider mArtistDataProvider;

	private List<Stage> mStages;
	private double mHourScale;
	private int mStageWidth;
	private int mDefaultStageWidth;
	private SparseIntArray mStageColors;
	private SparseIntArray mStageIndices;
	private Pair<Long, Long> mTimeWindow;

	public ScheduleView(@NonNull Context context)
	{
		super(context);
		init(context, null);
	}

	public ScheduleView(@NonNull Context context, @NonNull AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		mArtistDataProvider = DataProviders.from(context).get(ArtistDataProvider.class);

		mDefaultStageWidth = (int) getResources().getDimension(R.dimen.schedule_stage_width);
		// Pixels per millisecond: the resource's pixels per hour divided by 3,600,000.
		mHourScale = (float) getResources().getDimensionPixelSize(R.dimen.schedule_height_scale) / 3.6E06F;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Starts with an empty adapter and a linear layout so the view is usable before real data
		// arrives.
		open(null, null);
	}

	/**
	 * The adapter rebinds every item with the new set; a null set shows all performances.
	 */
	public void setFavoriteIds(@Nullable Set<String> ids)
	{
		Adapter adapter = getAdapter();
		if (adapter instanceof ScheduleAdapter)
		{
			((ScheduleAdapter) adapter).setFavoriteIds(ids);
		}
		postInvalidate();
	}

	/**
	 * Returns true when the day has at least one performance. Stages are copied into a new Vector,
	 * so the caller may close its list afterwards.
	 */
	public boolean open(@Nullable EditionDate day, @Nullable List<Stage> stages)
	{
		mStageWidth = mDefaultStageWidth;

		// Setup stages data (if any)
		if (stages != null)
		{
			int numStages = stages.size();
			mStages = new Vector<>();
			mStageColors = new SparseIntArray();
			mStageIndices = new SparseIntArray();
			for (int i = 0; i < numStages; i++)
			{
				Stage stage = stages.get(i);
				mStages.add(stage);
				// Stage colours are parsed colour strings; an empty value falls back to the brand
				// colour.
				mStageColors.put(stage.id, (!TextUtils.isEmpty(stage.color)) ? Color.parseColor(stage.color) : getResources().getColor(R.color.main_brand_color));
				if (getLayoutDirection() == LAYOUT_DIRECTION_RTL)
				{
					// Mirrors columns for right-to-left layouts: with 3 stages the first stage
					// gets index 2.
					mStageIndices.put(stage.id, numStages - i - 1);
				}
				else
				{
					mStageIndices.put(stage.id, i);
				}
			}

			if (day != null)
			{
				long windowStart, windowEnd;

				Pair<Long, Long> window = mArtistDataProvider.getDayTimewindow(day.id);
				if (window != null)
				{
					windowStart = window.first;
					windowEnd = window.second;
				}
				else
				{
					windowStart = day.getStartMillis();
					windowEnd = day.getEndMillis();
				}

				// Make sure the visible schedule starts at the start of an hour
				windowStart -= windowStart % 3600000L;
				mTimeWindow = new Pair<>(windowStart, windowEnd);
				ScheduleLayoutManager layoutManager = new ScheduleLayoutManager(
					numStages,
					getStageWidth(),
					windowStart,
					windowEnd,
					mHourScale);
				setLayoutManager(layoutManager);
			}
			else
			{
				LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
				setLayoutManager(layoutManager);
			}
		}
		else
		{
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			setLayoutManager(layoutManager);
		}

		// Only a day yields performances; with no day the adapter is empty and open returns false.
		CursorCollection<Performance> performances = (day != null) ? mArtistDataProvider.getByDay(day.id) : null;
		ScheduleAdapter adapter = new ScheduleAdapter(day, performances, null);
		// Passing false keeps the current item views rather than removing and recycling them
		// before the new adapter binds.
		swapAdapter(adapter, false);
		getAdapter().notifyDataSetChanged();

		return getAdapter().getItemCount() > 0;
	}

	/**
	 * mStages is only set by an open call with non-null stages, so this must follow one. Columns
	 * widen to fill the measured width: 1080 px with no padding and 3 stages gives 360 px against
	 * a 200 px default. Before measuring, the default wins.
	 */
	public int getStageWidth()
	{
		if (!mStages.isEmpty())
		{
			return Math.max(mStageWidth, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / mStages.size());
		}
		return 1;
	}

	public Pair<Long, Long> getTimeWindow()
	{
		return mTimeWindow;
	}

	/**
	 * Absolute scrolling is ignored; the grid moves only through relative scrolls such as
	 * smoothScrollBy.
	 */
	@Override
	public void scrollTo(int x, int y)
	{
	}

	public static class MyViewHolder extends ViewHolder
	{
		public MyViewHolder(View view)
		{
			super(view);
		}
	}

	public class ScheduleAdapter extends Adapter
	{
		private final EditionDate mDate;
		private CursorCollection<Performance> mPerformances;
		private Set<String> mFavoriteIds;

		public ScheduleAdapter(@Nullable EditionDate day, @Nullable CursorCollection<Performance> performances, Set<String> favoriteIds)
		{
			mDate = day;
			setHasStableIds(true);
			mPerformances = performances;
			mFavoriteIds = favoriteIds;
		}

		/**
		 * Stable ids come from the performance id; beyond the collection or for a null item the
		 * base class value is returned.
		 */
		@Override
		public long getItemId(int position)
		{
			if (mPerformances != null && mPerformances.size() > position)
			{
				Performance performance = mPerformances.getItem(position);
				return performance != null ? performance.id : super.getItemId(position);
			}
			else
			{
				return super.getItemId(position);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(getContext()).inflate(R.layout.schedule_view_performance, parent, false);
			return new MyViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position)
		{
			if (mPerformances != null && mDate != null)
			{
				// Get the performance at the position
				Performance performance = mPerformances.getItem(position);
				if (performance != null)
				{
					PerformanceView itemView = (PerformanceView) holder.itemView;

					// Determine whether the item has to be shown or not
					if (mFavoriteIds != null && !mFavoriteIds.contains(String.valueOf(performance.id)))
					{
						itemView.setVisibility(View.INVISIBLE);
						itemView.setCategoryIndex(-1);
					}
					else
					{
						itemView.setVisibility(View.VISIBLE);

						// Bind to the model
						if (performance.stage_id != null)
						{
							// stage_id is a decimal string; a non-numeric value throws
							// NumberFormatException here.
							int stageId = Integer.parseInt(performance.stage_id, 10);

							itemView.setStartTime(performance.getStartMillis());
							itemView.setEndTime(performance.getEndMillis());
							// Performances on a stage absent from the opened list stay invisible
							// with index -1.
							if (mStageIndices != null && mStageIndices.get(stageId, -1) != -1)
							{
								itemView.setVisibility(View.VISIBLE);
								itemView.setCategoryIndex(mStageIndices.get(stageId));
								itemView.bind(performance, mStageColors.get(stageId), mDate);
							}
							else
							{
								itemView.setVisibility(View.INVISIBLE);
								itemView.setCategoryIndex(-1);
							}
						}
						else
						{
							// A performance without a stage stays visible but gets no column,
							// times or binding.
							itemView.setCategoryIndex(-1);
						}
					}
				}
			}
		}

		@Override
		public int getItemCount()
		{
			return (mPerformances != null) ? mPerformances.size() : 0;
		}

		public CursorCollection<Performance> getPerformances()
		{
			return mPerformances;
		}

		public EditionDate getDate()
		{
			return mDate;
		}

		public void setFavoriteIds(Set<String> ids)
		{
			mFavoriteIds = ids;
			notifyDataSetChanged();
		}
	}
}
