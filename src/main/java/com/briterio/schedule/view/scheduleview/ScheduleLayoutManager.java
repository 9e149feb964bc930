/*
 * Lays out RecyclerView children as a timetable grid. Each child must implement ScheduleEntryView:
 * its category index picks a fixed-width column, and its start and end times, offset from the data
 * window start and multiplied by the scale, give its top and bottom. onLayoutChildren sizes the
 * visible columns and records the current scroll offsets from the first child. It then scraps
 * every view and calls fillGrid, which places every adapter position and scrolls back to the
 * recorded offsets. Scrolling moves all children together, bounded by the first child horizontally
 * and by the first child and a chosen later child vertically.
 */
package com.briterio.schedule.view.scheduleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ScheduleLayoutManager extends RecyclerView.LayoutManager {

    /**
     * The pixel width of one category column. It is used as every child's width and as a divisor
     * in updateWindowSizing, so it must be non-zero before layout.
     */
    protected int mCategoryWidth = -1;
    /**
     * The time range shown. Entry times are offset from its start, and its end bounds vertical
     * scrolling.
     */
    protected long mDatawindowStart;
    protected long mDatawindowEnd;

    protected int mCategoryCount = 1;

    /**
     * Pixels per time unit. For example, a start 90 units after the window start at scale 2.0
     * lands 180 px below the top padding.
     */
    protected double mScale = 1.0;

    private int mFirstVisiblePosition = 0;

    private int mVisibleColumnCount = 0;

    public ScheduleLayoutManager(int categoryCount, int categoryWidth, long datawindowStart, long datawindowEnd, double scale) {
        this.mCategoryCount = categoryCount;
        this.mCategoryWidth = categoryWidth;
        this.mDatawindowStart = datawindowStart;
        this.mDatawindowEnd = datawindowEnd;
        this.mScale = scale;
    }

    public void setCategoryWidth(int categoryWidth) {
    	this.mCategoryWidth = categoryWidth;
	}

    public void setCategoryCount(int categoryCount) {
        this.mCategoryCount = categoryCount;
    }

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		// Children default to one column wide and the full parent height. fillGrid then sets their
		// real bounds with layoutDecorated.
		return new RecyclerView.LayoutParams(mCategoryWidth, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
		RecyclerView.LayoutParams lp = super.generateLayoutParams(c, attrs);
		// A width read from XML attributes is overridden, so every child is exactly one column
		// wide.
		lp.width = mCategoryWidth;
		return lp;
	}

	// Returns true if the sum of all column widths is larger than the width
	// available
	@Override
	public boolean canScrollHorizontally() {
		// For example, with 300 px of space, 4 categories of 100 px need 400 px, so horizontal
		// scrolling is allowed.
		return getHorizontalSpace() < (mCategoryCount * mCategoryWidth);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		updateWindowSizing();
		mFirstVisiblePosition = 0;


		// The offsets are read from the first child before the views are scrapped, and fillGrid
		// restores them after laying everything out from scratch.
		int offsetX = getScrollX();
		int offsetY = getScrollY();

		detachAndScrapAttachedViews(recycler);
		fillGrid(0, offsetX, offsetY, recycler);
	}

	private void fillGrid(int direction, int offsetX, int scrollY, RecyclerView.Recycler recycler) {
		// The cache is keyed by child index but looked up by adapter position, so a cached view is
		// reused only when its child index equals its position.
		SparseArray<View> viewCache = new SparseArray<>(getChildCount());

		if (getChildCount() != 0) {

			// cache all views by their current child index
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				viewCache.put(i, child);
			}

			// Temporarily detach all views.
			// Views we still need will be added back at
			// the proper index.
			for (int i = 0; i < viewCache.size(); i++) {
				detachView(viewCache.valueAt(i));
			}
		}

		// Every adapter position is laid out, not only the visible ones, so each item gets a view.
		for (int position = 0; position < getItemCount(); position++) {
			if (position >= 0 && position < getItemCount()) {
				View cached = viewCache.get(position);
				if (cached == null) {
					View child = recycler.getViewForPosition(position);
					// An item view that does not implement ScheduleEntryView stops layout, because
					// the position math needs its category and times.
					if (!(child instanceof ScheduleEntryView)) {
						throw new RuntimeException("Not a ScheduleEntryView");
					}
					addView(child);
					ScheduleEntryView item = (ScheduleEntryView) child;
					measureChildWithMargins(child, 0, 0);

					// Map the layout to the data: column by category, vertical position by time
					int left = getPaddingLeft() + item.getCategoryIndex() * mCategoryWidth;
					// For example, with category 2, width 100, left padding 10, window start 0 and
					// scale 2.0, an entry from 30 to 90 gets left 210, right 310, top 60 plus top
					// padding and bottom 180 plus top padding.
					int top = getPaddingTop() + (int) ((item.getStartTime() - mDatawindowStart) * mScale);
					int right = getPaddingLeft() + (item.getCategoryIndex() * mCategoryWidth + mCategoryWidth);
					// Math.max keeps the bottom from rising above the top, so an end before the
					// start gives a zero-height view.
					int bottom = Math.max((int) ((item.getEndTime() - mDatawindowStart) * mScale) + getPaddingTop(), top);
					layoutDecorated(child, left, top, right, bottom);
				} else {
					attachView(cached);
					viewCache.remove(position);
				}
			}
		}

		// Scrap the rest
		for (int i = 0; i < viewCache.size(); i++) {
			View removingCache = viewCache.valueAt(i);
			recycler.recycleView(removingCache);
		}
		// Children are laid out at zero scroll, so scrolling by the negated saved offsets moves
		// them back to where they were. Neither scroll method reads the null state.
		scrollVerticallyBy(-scrollY, recycler, null);

		// In right-to-left layouts, a huge dx is clamped to rightBound, which scrolls to the last
		// column.
		if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			scrollHorizontallyBy(Integer.MAX_VALUE, recycler, null);
		} else {
			scrollHorizontallyBy(-offsetX, recycler, null);
		}
	}

	private void updateWindowSizing() {
		// For example, 350 px of space with 100 px columns gives 3 + 1 = 4, and the 50 px
		// remainder raises it to 5. That count is then capped at the number of categories.
		mVisibleColumnCount = (getHorizontalSpace() / mCategoryWidth) + 1;
		if (getHorizontalSpace() % mCategoryWidth > 0) {
			mVisibleColumnCount++;
		}

		// Never more visible columns than there are categories
		if (mVisibleColumnCount > mCategoryCount) {
			mVisibleColumnCount = mCategoryCount;
		}
	}

	private int getHorizontalSpace() {
		return getWidth() - getPaddingRight() - getPaddingLeft();
	}

	private int getVerticalSpace() {
		return getHeight() - getPaddingBottom() - getPaddingTop();
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

		if (getChildCount() == 0) {
			return 0;
		}
		View leftView = getChildAt(0);
		ScheduleEntryView leftItem = (ScheduleEntryView)leftView;
		// This is how far child 0 sits from its unscrolled position. It is 0 when unscrolled and
		// negative after moving toward later columns.
		final int leftBound = getDecoratedLeft(leftView) - leftItem.getCategoryIndex() * mCategoryWidth - getPaddingLeft();

		final int maxLastCol = mCategoryCount;

		View rightView = getChildAt(0);
		ScheduleEntryView rightItem = (ScheduleEntryView)rightView;
		// This projects child 0's right edge out to the last column and subtracts the visible
		// width. For example, with 4 columns of 100, child 0 in column 0 ending at 100, and 300 px
		// of space and no padding, the result is 100 + 300 - 300 = 100 px of leftward travel left.
		final int rightBound = (getDecoratedRight(rightView) + (maxLastCol - rightItem.getCategoryIndex() - 1) * mCategoryWidth) - getHorizontalSpace() - getPaddingRight();


		int delta;

		// A positive dx reveals later columns and is capped at rightBound. A negative dx is capped
		// at leftBound, the distance back to the unscrolled position. The return value is the
		// amount consumed.
		if (dx > 0) {
			delta = -Math.min(dx, rightBound);
		} else {
			delta = -Math.max(dx, leftBound);
		}
		offsetChildrenHorizontal(delta);
		return -delta;
	}

	public int getScrollX() {
		View leftView = getChildAt(0);
		if (leftView == null) {
			return 0;
		}
		ScheduleEntryView leftItem = (ScheduleEntryView)leftView;
		// This is the first child's offset from where fillGrid would place it: 0 with no children,
		// and negative after scrolling toward later columns.
		return getDecoratedLeft(leftView) - leftItem.getCategoryIndex() * mCategoryWidth - getPaddingLeft();
	}

    public int getScrollY() {
        View leftView = getChildAt(0);
        if (leftView == null) {
            return 0;
        }
        ScheduleEntryView item = (ScheduleEntryView)leftView;
        // Offset the scroll from the entry's start time within the data window
        long topOffsetMillis = item.getStartTime() - mDatawindowStart;
        // The same offset measured vertically. The int cast truncates any fraction produced by the
        // scale.
        return (int)(getDecoratedTop(leftView) - (topOffsetMillis * mScale) - getPaddingTop());
    }

    @Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        View leftView = getChildAt(0);
        View rightView = null;

        // This walks back from the last child to the first one whose end is after its start. If
        // none qualifies, rightView is left at child 0.
        for (int index = getChildCount() - 1; index > -1; index--) {
            rightView = getChildAt(index);

            ScheduleEntryView rightItem = (ScheduleEntryView)rightView;

            if ((rightItem.getEndTime() > (rightItem.getStartTime()))) {
                break;
            }
        }

        if (rightView == null) {
            return 0;
        }

        // If the span from the first child's top to the chosen child's bottom already fits in the
        // vertical space, nothing scrolls.
        if ((getDecoratedBottom(rightView) - getDecoratedTop(leftView)) <= getVerticalSpace()) {
            return 0;
        }

        ScheduleEntryView startItem = (ScheduleEntryView)leftView;
        ScheduleEntryView endItem = (ScheduleEntryView)rightView;

        // topBound is where the first child's top sits when unscrolled. bottomBound is the pixel
        // room from the chosen child's end to the window end, less the bottom padding.
        final long topBound = (long)((startItem.getStartTime() - mDatawindowStart) * mScale) + getPaddingTop();
		final long bottomBound = (long)((mDatawindowEnd - endItem.getEndTime()) * mScale) - getPaddingBottom();

		final int delta;
		// A positive dy is capped where the chosen child's bottom plus bottomBound meets the
		// visible height. A negative dy is capped at the first child's distance from its
		// unscrolled top.
		if (dy > 0) {
			delta = -Math.min(dy, (int)((getDecoratedBottom(rightView)-getVerticalSpace()) + bottomBound));
		} else {
			delta = -Math.max(dy, (int)(getDecoratedTop(leftView) - topBound));
		}
		offsetChildrenVertical(delta);
		return -delta;
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}
}
