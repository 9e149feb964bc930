/*
 * Calls the schedule Module's open method directly with links. A schedule link must return a
 * ScheduleFragment whose arguments hold the day id from the path and the nav_title query value. A
 * link that is not a schedule link must return null.
 */
package com.briterio.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.briterio.base.view.CoreFragment;
import android.app.Application;
import com.briterio.schedule.presentation.ScheduleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Schedule links: a schedule link opens the timetable on the linked day, with the linked title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleLinkTest {

    @Test
    public void scheduleLinkOpensTheTimetableOnItsDay() {
        Module module = new Module();
        CoreFragment fragment = module.open(RuntimeEnvironment.getApplication(),
                Uri.parse("briterio://schedule/2?nav_title=Timetable"), null);

        assertTrue(fragment instanceof ScheduleFragment);
        // From "schedule/2", day id 2 is stored under the key that the fragment's companion
        // provides.
        assertEquals(2, fragment.getArguments().getInt(ScheduleFragment.Companion.getKEY_DAY_ID()));
        assertEquals("Timetable", fragment.getArguments().getString("nav_title"));
        // The module returns null for a link it does not handle, here "lineup".
        assertNull(module.open(RuntimeEnvironment.getApplication(), Uri.parse("briterio://lineup"), null));
    }
}
