/*
 * Runs the full app through RunningApp and drives the schedule screen. The first test fixes the
 * clock on Friday evening and checks the day's timetable and its now line. It then long-presses a
 * performance to favourite it and schedule its reminder, turns the favourites filter on and off,
 * and moves to the second day. The second test opens the stage reorder, switches tabs and presses
 * back, then checks that the new tab stays shown.
 */
package com.briterio.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.DaySelectorView;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.schedule.view.PerformanceView;
import com.briterio.start.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.OffsetDateTime;
import java.util.Arrays;

/** Schedule: the timetable by day and stage with the now line; long-press favourites; favourites filter. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.briterio.schedule.view", "com.briterio.performers.model.provider", "com.briterio.performers.model.service"})
public class ScheduleTest {

    @Test
    public void timetableOfTheDayWithNowLineFavouritesByLongPressAndFilter() throws Exception {
        // The clock starts at 20:00 (+02:00), so Friday is the current day and the now line can
        // show.
        long friday8pm = OffsetDateTime.parse("2026-07-10T20:00:00+02:00").toInstant().toEpochMilli();
        try (RunningApp app = RunningApp.start(friday8pm, data -> { })) {
            app.open("schedule");
            assertTrue(app.texts().containsAll(Arrays.asList("Friday", "Main Stage", "River Tent", "Mira Vos", "The Lanterns", "08:00 PM")));
            assertEquals(View.VISIBLE, app.activity.findViewById(R.id.nowLine).getVisibility());

            // long-press: a favourite with its reminder (15 min before 21:00)
            AlarmManager alarms = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
            // The long-press goes to the PerformanceView that holds the text "The Lanterns".
            app.around("The Lanterns", PerformanceView.class).performLongClick();
            assertTrue(DataProviders.from(app.activity).get(FavoritesDataProvider.class).isFavorited(101));
            // 20:00 + 45 min = 20:45, which is 15 minutes before the 21:00 start; the check allows
            // 60,000 ms either way.
            assertEquals(friday8pm + 45 * 60000L, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 60000);
            app.settle(600);

            ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btn_favorites, 0);
            app.settle(300);
            assertTrue(app.texts().contains("The Lanterns"));
            assertFalse(app.texts().contains("Mira Vos"));
            assertFalse(app.texts().contains("River Tent"));

            ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btn_favorites, 0);
            ((DaySelectorView) app.activity.findViewById(R.id.dayselector)).setSelection(1, false);
            app.settle(500);
            assertTrue(app.texts().containsAll(Arrays.asList("Saturday", "Main Stage", "Forest Club", "Mira Vos", "Delta Nine")));
            // The now line is hidden on a day other than the clock's current day.
            assertEquals(View.GONE, app.activity.findViewById(R.id.nowLine).getVisibility());
        }
    }

    @Test
    public void backAfterSwitchingTabsWithTheStageReorderOpenLeavesTheNewTab() throws Exception {
        try (RunningApp app = RunningApp.start()) {
            app.open("schedule");
            ((Toolbar) app.activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.btn_reorder, 0);
            app.settle(300);
            app.click("Line-up");
            app.activity.onBackPressed();
            app.settle(500);
            // The feed list is taken as the sign that the Line-up tab is still shown.
            assertNotNull(app.activity.findViewById(R.id.feedlist));
        }
    }
}
