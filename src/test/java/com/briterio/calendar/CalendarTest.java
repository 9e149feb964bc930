/*
 * Drives the calendar through RunningApp. It checks the first day's list, moves the day selector
 * to another day, then follows one performance into the artist detail screen and checks the artist
 * id that screen received.
 */
package com.briterio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briterio.base.view.DaySelectorView;
import com.briterio.performers.presentation.ArtistDetailActivity;
import com.briterio.start.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Calendar: pick a day, see that day's performances, tap one to open the artist. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void aDaysPerformancesOpenTheirArtist() throws Exception {
        try (RunningApp app = RunningApp.start()) {
            app.open("calendar");
            assertTrue(app.texts().containsAll(Arrays.asList("Friday", "The Lanterns", "Mira Vos")));

            ((DaySelectorView) app.activity.findViewById(R.id.dayselector)).setSelection(2, false);
            // The list only changes after the selection is applied, so the app runs for 500 ms
            // before the texts are read.
            app.settle(500);
            assertTrue(app.texts().containsAll(Arrays.asList("Sunday", "Kollektiv Süd")));
            // The first day's act must be gone, which proves the list was replaced and not
            // extended.
            assertTrue(!app.texts().contains("The Lanterns"));

            app.click("Kollektiv Süd");
            // next moves app.activity to the activity the click started, and the instanceof check
            // on the following line depends on that.
            app.next();
            assertTrue(app.activity instanceof ArtistDetailActivity);
            assertEquals("4", app.activity.getIntent().getStringExtra("artistId"));
        }
    }
}
