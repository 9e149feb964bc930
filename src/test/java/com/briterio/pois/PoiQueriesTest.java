/*
 * Tests the POI and category repository queries on a "pois" database that the ORM builds again for
 * each test. setUp adds four categories, which differ in their list flag and zIndex, and one POI
 * in each category; only the POI in category 4 is unpublished. Each test reads a cursor from a
 * repository query and compares the ids or names it returns.
 */
package com.briterio.pois;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.DatabaseCollectionManager;
import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.model.database.repository.CategoryRepository;
import com.briterio.pois.model.database.repository.PoiRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The POI and category queries behind the explore tabs and the full map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoiQueriesTest {

    private PoiRepository pois;
    private CategoryRepository categories;

    @Before
    public void setUp() {
        // Both repositories come from this one database manager, so the category queries can see
        // the POIs.
        BaseDatabaseManager db = DatabaseCollectionManager.getInstance().buildDatabaseManager(RuntimeEnvironment.getApplication(), "pois");
        pois = (PoiRepository) db.getRepository(Poi.class);
        categories = (CategoryRepository) db.getRepository(Category.class);
        // Category 3 is hidden from lists, and category 4's only POI is unpublished; these are the
        // two cases the tab query must leave out.
        category(1, true, 1);
        category(2, true, 5);
        category(3, false, 9);
        category(4, true, 3);
        poi(10, "Main stage", 1, true);
        poi(11, "Burgers", 2, true);
        poi(12, "Toilets", 3, true);
        poi(13, "Hidden bar", 4, false);
    }

    private void category(int id, boolean inList, int zIndex) {
        Category category = new Category();
        category.fixed_id = id;
        category.name = "c" + id;
        category.show_in_list = inList;
        category.zIndex = zIndex;
        categories.add(category);
    }

    /**
     * Saves the POI on creation and returns it, so a caller can change fields and then call
     * update().
     */
    private Poi poi(int id, String name, int categoryId, boolean published) {
        Poi poi = new Poi();
        poi.id = id;
        poi.name = name;
        poi.category_id = String.valueOf(categoryId);
        poi.published = published;
        pois.add(poi);
        return poi;
    }

    /**
     * Maps the cursor to POI names in cursor order and closes the cursor, so the caller must not
     * use it afterwards.
     */
    private List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        for (Poi poi : pois.getObjectListFromCursor(cursor)) names.add(poi.name);
        cursor.close();
        return names;
    }

    @Test
    public void exploreTabsAreTheListedCategoriesWithAPublishedPoi() {
        List<Category> tabs = categories.getObjectListFromCursor(categories.cursorFindNonEmpty());

        // Of categories 1 to 4, only 1 and 2 are both listed and have a published POI, and they
        // are expected in that order.
        assertEquals(2, tabs.size());
        assertEquals(1, tabs.get(0).fixed_id);
        assertEquals(2, tabs.get(1).fixed_id);
    }

    @Test
    public void theMapDrawsPublishedPoisOfEveryCategoryTopZIndexFirst() {
        // Expected order is category 3 (zIndex 9), then 2 (zIndex 5), then 1 (zIndex 1). Category
        // 3 is included on the map even though it is hidden from lists, while the unpublished
        // "Hidden bar" is left out.
        assertEquals(Arrays.asList("Toilets", "Burgers", "Main stage"), names(pois.cursorFindForMap()));
    }

    @Test
    public void poisOutsideTheirDateWindowAreLeftOut() {
        // Adds a second published POI to category 1, then sets its start date one hour ahead and
        // saves it with update(), because add() already ran inside poi().
        Poi later = poi(14, "Late show", 1, true);
        later.start_date = new ISO8601Date(System.currentTimeMillis() + 3600_000L);
        pois.update(later);

        // Category 1 now holds two published POIs, but only "Main stage" is inside its date
        // window.
        assertEquals(Arrays.asList("Main stage"), names(pois.cursorFindByCategory(1)));
    }
}
