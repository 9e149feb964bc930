/*
 * Drives the running app through the artists and lineup links and reads artist titles from the
 * lineup page that is on screen. The tab and day selectors change that page's contents, and a
 * click on an artist opens ArtistDetailActivity. The checks within each test build on the
 * selection left by the step before.
 */
package com.briterio.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.briterio.base.view.DaySelectorView;
import com.google.android.material.tabs.TabLayout;
import com.briterio.lineup.view.LineupView;
import com.briterio.performers.presentation.ArtistDetailActivity;
import com.briterio.performers.view.ArtistView;
import com.briterio.start.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Lineup: the artists grid; in the lineup, pick a day and a stage, see the artists in order, open one; a day link. */
@RunWith(RobolectricTestRunner.class)
public class LineupTest {

    /**
     * A ViewPager also keeps the neighbouring pages as children, so the shown page is the child
     * whose left edge equals current item times pager width; for item 2 in a pager 1080 wide, that
     * is left 2160. If no child lines up, for example during a scroll, the test fails.
     */
    private static LineupView page(RunningApp app) {
        ViewPager pager = app.activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return (LineupView) pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void pickADayAndAStageThenOpenAnArtist() throws Exception {
        try (RunningApp app = RunningApp.start()) {
            // the artists grid: every artist, by priority
            app.open("artists");
            // The grid lists all four artists in priority order.
            assertEquals(Arrays.asList("The Lanterns", "Delta Nine", "Mira Vos", "Kollektiv Süd"),
                    RunningApp.texts(app.activity.findViewById(R.id.explore_lineup), R.id.txt_title));

            app.open("lineup");
            // Friday, all stages: a grid, by priority
            assertEquals(Arrays.asList("The Lanterns", "Mira Vos"), RunningApp.texts(page(app), R.id.txt_title));
            // With all stages on Friday the page is a two-column grid.
            assertEquals(2, ((GridLayoutManager) page(app).getLayoutManager()).getSpanCount());

            ((TabLayout) app.activity.findViewById(R.id.tabs)).getTabAt(2).select();
            app.settle(500);
            assertEquals(Arrays.asList("Mira Vos"), RunningApp.texts(page(app), R.id.txt_title));

            ((DaySelectorView) app.activity.findViewById(R.id.dayselector)).setSelection(1, false);
            app.settle(500);
            assertTrue(app.texts().containsAll(Arrays.asList("Saturday", "Main Stage", "Forest Club")));
            assertEquals(Arrays.asList("Delta Nine", "Mira Vos"), RunningApp.texts(page(app), R.id.txt_title));

            // around finds the ArtistView holding that text, and next moves the test to the
            // activity the click started.
            app.around("Delta Nine", ArtistView.class).performClick();
            app.next();
            assertTrue(app.activity instanceof ArtistDetailActivity);
            // The artist id travels as the string extra "3", not as an int.
            assertEquals("3", app.activity.getIntent().getStringExtra("artistId"));
            assertTrue(app.texts().contains("Delta Nine"));
        }
    }

    @Test
    public void aDayLinkOpensTheLineupOnItsDay() throws Exception {
        try (RunningApp app = RunningApp.start()) {
            // Day 2 in the link lands on the same Saturday as selector index 1 above.
            app.open("lineup/2");
            assertTrue(app.texts().contains("Saturday"));
            assertEquals(Arrays.asList("Delta Nine", "Mira Vos"), RunningApp.texts(page(app), R.id.txt_title));
        }
    }
}
