/*
 * Paints the grid behind a schedule's entries during RecyclerView's decoration pass, before the
 * children are drawn. It reads the ScheduleLayoutManager's state directly: scroll, column width
 * and count, data window and scale. The vertical scroll is recovered from the first attached
 * child, whose decorated top is its data position plus the scroll. Both paints are built once in
 * the constructor and reused on every frame.
 */
package com.briterio.schedule.view.scheduleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the schedule grid behind the entries: every other stage column shaded and a line at every
 * whole hour of the data window, both moving with the scroll of the ScheduleLayoutManager.
 */
public class BackgroundItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * Hour lines are spaced in the same millisecond unit as the entries' start times and the data
     * window, which the drawing code subtracts from one another.
     */
    private static final long HOUR_MILLIS = 3600000L;

    private final Paint mColumnPaint = new Paint();
    private final Paint mLinePaint = new Paint();

    public BackgroundItemDecorator(@NonNull Context context) {
        // Colours are ARGB with low alpha, so the shade and the lines darken whatever background
        // lies beneath.
        mColumnPaint.setColor(0x0A000000);
        mColumnPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(0x1F000000);
        // At least one pixel wide, and one density-independent pixel on denser screens.
        mLinePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof ScheduleLayoutManager) || parent.getChildCount() == 0) {
            return;
        }
        ScheduleLayoutManager layoutManager = (ScheduleLayoutManager) parent.getLayoutManager();
        View first = parent.getChildAt(0);
        if (!(first instanceof ScheduleEntryView)) {
            return;
        }
        ScheduleEntryView item = (ScheduleEntryView) first;

        // Scroll offsets, read from where the first entry is drawn against where its data puts it
        int offsetX = layoutManager.getScrollX();
        // For example, an entry starting 30 minutes after the window start with mScale 0.001 px
        // per ms belongs 1800 px down. If its decorated top sits 1500 px below the padding,
        // offsetY is -300.
        double offsetY = layoutManager.getDecoratedTop(first) - parent.getPaddingTop()
                - (item.getStartTime() - layoutManager.mDatawindowStart) * layoutManager.mScale;

        int columnWidth = layoutManager.mCategoryWidth;
        // Starts at column 1 and steps by two, so the second, fourth and later even columns are
        // shaded; with five columns, i takes 1 and 3.
        for (int i = 1; i < layoutManager.mCategoryCount; i += 2) {
            float left = parent.getPaddingLeft() + offsetX + i * columnWidth;
            c.drawRect(left, 0, left + columnWidth, parent.getHeight(), mColumnPaint);
        }

        long start = layoutManager.mDatawindowStart;
        // Subtracting start % HOUR_MILLIS rounds the window start down to a whole hour, so a
        // window starting at 10:15 gets its first line at 10:00, above the window. The end is
        // inclusive.
        for (long time = start - start % HOUR_MILLIS; time <= layoutManager.mDatawindowEnd; time += HOUR_MILLIS) {
            float y = (float) (parent.getPaddingTop() + offsetY + (time - start) * layoutManager.mScale);
            c.drawLine(0, y, parent.getWidth(), y, mLinePaint);
        }
    }
}
