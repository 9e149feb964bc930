/*
 * A FrameLayout that holds the category index and start and end times a schedule layout manager
 * reads through ScheduleEntryView to place it. The setters store the values as given and the
 * getters return them; nothing here checks or reacts to them.
 */
package com.briterio.schedule.view.scheduleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScheduleEntryFrameLayout extends FrameLayout implements ScheduleEntryView {

    private int mCategoryIndex;
    /**
     * The start and end times are offset from the layout manager's data window start and
     * multiplied by its scale, so they must use the same units as that window.
     */
    private long mStartTime;
    private long mEndTime;

    public ScheduleEntryFrameLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ScheduleEntryFrameLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Both constructors call this, and its body is empty, so no custom attributes are read from
     * attrs.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {

    }

    public void setCategoryIndex(int categoryIndex) {
        this.mCategoryIndex = categoryIndex;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public int getCategoryIndex() {
        return mCategoryIndex;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }
}
