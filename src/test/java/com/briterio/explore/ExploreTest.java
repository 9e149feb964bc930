/*
 * Exercises the explore module under the application class set in Config. The favourite places
 * widget first shows its empty state. Then one POI is favourited from a category list and one from
 * the map's detail panel, and the widget must list both under their categories. Each
 * favouritePlaces call builds a fresh widget, so each read reflects the favourites at that moment.
 */
package com.briterio.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.pois.view.SimplePoiView;
import com.briterio.start.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Explore and favourite places: category tabs with their POIs, a POI opening on the map, POIs
 * favourited from a list and from the map panel, listed by category in the favourite places widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RunningApp.OnHuawei.class)
public class ExploreTest {

    /**
     * Mounts a new favourite-places widget in a temporary FrameLayout on the activity's content,
     * lets it settle for 300 ms, collects its texts and removes the box again. Repeated calls
     * therefore never stack widgets on screen.
     */
    private static List<String> favouritePlaces(RunningApp app) throws InterruptedException {
        FrameLayout box = new FrameLayout(app.activity);
        ((ViewGroup) app.activity.findViewById(android.R.id.content)).addView(box);
        CoreApp.from(app.activity).getWidget(app.activity, "com.briterio.explore", "favoritepois", box, null);
        app.settle(300);
        List<String> texts = com.briterio.start.Screen.texts(box);
        ((ViewGroup) app.activity.findViewById(android.R.id.content)).removeView(box);
        return texts;
    }

    @Test
    public void categoryTabsListPoisThatOpenOnTheMapAndBecomeFavouritePlaces() throws Exception {
        try (RunningApp app = RunningApp.start()) {
            // With no favourites, the widget shows only its empty message and a button to find
            // places.
            assertEquals(Arrays.asList("You have no favourite places yet.", "Find places"), favouritePlaces(app));

            app.open("pois");
            assertTrue(app.texts().containsAll(Arrays.asList("Stages", "Food & drinks", "Facilities")));
            app.click("Facilities");
            assertTrue(app.texts().containsAll(Arrays.asList("First Aid", "Next to the entrance")));
            // around gives the SimplePoiView that holds the First Aid text, so the favourite
            // button clicked belongs to that row and not to another one.
            app.around("First Aid", SimplePoiView.class).findViewById(R.id.btn_favorite).performClick();

            app.click("Food & drinks");
            app.click("Food Court");
            // Tapping a POI moves to the map, where the detail panel appears later. The check
            // therefore waits until poi_container exists and is shown.
            assertTrue(app.until(() -> app.activity.findViewById(R.id.poi_container) != null
                    && app.activity.findViewById(R.id.poi_container).isShown()));
            assertTrue(app.texts().containsAll(Arrays.asList("Food Court", "Central square")));
            app.activity.findViewById(R.id.poi_container).findViewById(R.id.btn_favorite).performClick();
            app.settle(300);

            FavoritesDataProvider favourites = DataProviders.from(app.activity).get(FavoritesDataProvider.class);
            // The two favourited POIs are found directly in FavoritesDataProvider, and id 1, never
            // favourited, stays out.
            assertTrue(favourites.isFavoritedPoi(4) && favourites.isFavoritedPoi(5));
            assertFalse(favourites.isFavoritedPoi(1));
            List<String> places = favouritePlaces(app);
            // The list's toString is the failure message, so a failing run shows what the widget
            // actually listed.
            assertTrue(places.toString(), places.containsAll(Arrays.asList("Food & drinks", "Food Court", "Facilities", "First Aid")));
        }
    }
}
