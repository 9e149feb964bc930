/*
 * Checks the sponsors screen, opened by deep link from the launcher: the order of its rows, a logo
 * versus a title, and what a tap starts. The test first waits until the sponsors provider holds
 * three sponsors. It then waits until the list has three rows and the first two logos have
 * drawables, because images can load after the rows appear. Rows are read through each
 * SponsorsListItem's model, and taps are checked through the application's queue of started
 * activities.
 */
package com.briterio.sponsors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.sponsors.model.provider.SponsorsDataProvider;
import com.briterio.sponsors.presentation.SponsorsActivity;
import com.briterio.sponsors.view.SponsorsListItem;
import com.briterio.start.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {
    @Rule
    public final TestRule server = AppRun.server();

    @Test
    public void logosByPriorityTheTitleWithoutALogoAndATapOpensTheSponsorsLink() {
        MainActivity main = AppRun.main();
        CoreApp app = CoreApp.from(main);
        AppRun.until(() -> DataProviders.from(main).get(SponsorsDataProvider.class).getAll().size() == 3);
        app.open(main, app.getUriBuilder().setPath("sponsors").build());
        RecyclerView list = AppRun.show(SponsorsActivity.class).findViewById(R.id.sponsors_list);
        // Only rows 0 and 1 are awaited for drawables; row 2 is the one expected to show its title
        // in place of a logo.
        assertTrue(AppRun.until(() -> list.getChildCount() == 3 && logo(list, 0).getDrawable() != null && logo(list, 1).getDrawable() != null));

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) titles.add(((SponsorsListItem) list.getChildAt(i)).mModel.title);
        assertEquals(List.of("River Brewery", "City Radio", "Night Market"), titles);
        assertEquals(View.VISIBLE, logo(list, 0).getVisibility());
        // The third row hides its logo view, and its title appears in the sponsors_loading text
        // view instead.
        assertEquals(View.GONE, logo(list, 2).getVisibility());
        TextView title = list.getChildAt(2).findViewById(R.id.sponsors_loading);
        assertEquals("Night Market", title.getText().toString());

        list.getChildAt(1).performClick();
        // The second row starts nothing when tapped; the null also shows the queue is empty before
        // the first row's click.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link points at the port that AppRun.startServer binds.
        assertEquals("http://127.0.0.1:47231/", opened.getDataString());
    }

    /**
     * Looks the logo up inside a laid-out row; only indices below the list's child count are
     * valid.
     */
    private static ImageView logo(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.sponsorlogo);
    }
}
