/*
 * The data the schedule layout manager reads from each child: its column and its time span.
 */
package com.briterio.schedule.view.scheduleview;

public interface ScheduleEntryView {

    public int getCategoryIndex();

    public long getStartTime();

    public long getEndTime();
}
