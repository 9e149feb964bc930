/*
 * Runs the ORM against a SQLite database under Robolectric. It covers adding, updating, finding
 * and deleting bands, typed column round trips, and the select, delete and count builders. It also
 * covers lifecycle hooks, one-to-many and many-to-one relations, null filters and adding columns
 * to an older table. Each test builds a database manager and takes the Band repository from it.
 */
package co.selrania.android.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.DatabaseCollectionManager;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.orm.type.ImageSet;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRepositoryTest {

    private BaseDatabaseManager manager;
    private Band.Repository bands;

    @Before
    public void setUp() {
        manager = DatabaseCollectionManager.getInstance().buildDatabaseManager(RuntimeEnvironment.getApplication(), "test");
        // The manager returns the repository type that the Band entity names, hence the cast.
        bands = (Band.Repository) manager.getRepository(Band.class);
    }

    /**
     * The rows are chosen so that order matters: C (rank 3) and B (rank 2) are active, and A (rank
     * 1) is not.
     */
    private void addThree() {
        bands.add(new Band("10", "C", 3, true));
        bands.add(new Band("11", "A", 1, false));
        bands.add(new Band("12", "B", 2, true));
    }

    @Test
    public void savesUpdatesFindsAndDeletes() {
        Band band = new Band("1", "Alpha", 2, true);
        bands.add(band);
        band.name = "Beta";
        bands.update(band);

        // The renamed value is seen on reload, and findOneBy matches rows on the column values in
        // the map.
        assertEquals("Beta", bands.findById("1").name);
        HashMap<String, String> byName = new HashMap<>();
        byName.put("name", "Beta");
        assertEquals("1", bands.findOneBy(byName).id);

        bands.deleteById("1");
        assertNull(bands.findById("1"));
        assertFalse(bands.exists("1"));
    }

    @Test
    public void typedColumnsRoundTrip() {
        Band band = new Band("1", "Alpha", 2, true);
        band.image = new ImageSet();
        // Keys are widths. When 700 is asked for below, the 640 entry is too narrow and the 1280
        // entry is returned.
        band.image.put("640", "small.jpg");
        band.image.put("1280", "big.jpg");
        band.founded = new ISO8601Date(1489578976000L);
        // 3 000 000 000 is above the int maximum of 2 147 483 647, so this checks that the column
        // keeps all 64 bits.
        band.fans = 3000000000L;
        band.rating = 4.5f;
        bands.add(band);

        Band loaded = bands.findById("1");
        assertEquals("big.jpg", loaded.image.getUrl(700));
        assertEquals(1489578976000L, loaded.founded.getValue());
        assertEquals(Long.valueOf(3000000000L), loaded.fans);
        assertEquals(4.5f, loaded.rating, 0f);
        assertTrue(loaded.active);
    }

    @Test
    public void builderQueriesSelectCountAndDelete() throws Exception {
        addThree();
        // The boolean column is matched against "1", the form in which true is compared.
        EqualsFilter active = new EqualsFilter("active", "1");

        // The active rows sorted by ascending rank are B (2) then C (3).
        List<Band> found = bands.select().where(active).orderBy(OrderBy.create("rank", Order.ASC)).all();
        assertEquals("B", found.get(0).name);
        assertEquals("C", found.get(1).name);
        assertEquals("A", bands.select().orderBy(OrderBy.create("name", Order.ASC)).first().name);

        // Deleting C leaves A and B, so the total count is 2.
        bands.delete().where(new EqualsFilter("name", "C")).run();
        assertEquals(2, bands.select().count());

        AtomicReference<Long> counted = new AtomicReference<>();
        // Asynchronous count: after the delete only B is active, so the expected result is 1.
        bands.select().where(active).count(counted::set);
        // Polls for up to 500 rounds of 10 ms (5 s), idling the main looper each time so that a
        // callback posted there can run.
        for (int i = 0; i < 500 && counted.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Long.valueOf(1), counted.get());
    }

    @Test
    public void countByQueryBuilderReturnsCount() {
        addThree();
        // Only C and B are active, so the count is 2.
        assertEquals(2, bands.countBy(bands.startQuery().setWhereFilter(new EqualsFilter("active", "1"))));
    }

    @Test
    public void lifecycleHooksRun() {
        Band band = new Band("1", "Alpha", 2, true);
        bands.add(band);
        bands.update(band);

        // add ran PrePersist once and update ran PreUpdate once on the same instance. The freshly
        // loaded instance has counted one PostLoad.
        assertEquals(1, band.persisted);
        assertEquals(1, band.updated);
        assertEquals(1, bands.findById("1").loaded);
    }

    @Test
    public void relationsLoad() {
        bands.add(new Band("1", "Alpha", 2, true));
        Gig.Repository gigs = (Gig.Repository) manager.getRepository(Gig.class);
        Gig gig = new Gig();
        gig.band_id = "1";
        gig.venue = "Hall";
        gigs.add(gig);
        // This gig has no band_id, so Alpha still has exactly one gig.
        gigs.add(new Gig());

        // The numeric id is assigned when the gig is added.
        assertTrue(gig.id > 0);
        // The gig's band reference resolves to Alpha through its band_id.
        assertEquals("Alpha", gigs.findById(gig.getId()).band.get().name);
        assertEquals("Hall", bands.findById("1").gigs.get(0).venue);
        assertEquals(1, bands.findById("1").gigs.size());
    }

    @Test
    public void lazyListIteratesItsRows() {
        bands.add(new Band("1", "Alpha", 2, true));
        Gig.Repository gigs = (Gig.Repository) manager.getRepository(Gig.class);
        for (String venue : new String[]{"Hall", "Park"}) {
            Gig gig = new Gig();
            gig.band_id = "1";
            gig.venue = venue;
            gigs.add(gig);
        }
        List<String> venues = new ArrayList<>();
        // Iterating the lazy list yields the rows in the order they were inserted.
        for (Gig gig : bands.findById("1").lazyGigs) venues.add(gig.venue);
        assertEquals(Arrays.asList("Hall", "Park"), venues);
    }

    @Test
    public void nullEqualsFilterMatchesNullColumn() {
        bands.add(new Band("1", null, 1, true));
        bands.add(new Band("2", "B", 2, true));

        // In SQL, name = NULL is never true, so this match relies on the filter turning null into
        // a null test.
        assertEquals("1", bands.findByFilter(new EqualsFilter("name", null)).get(0).id);
    }

    @Test
    public void existingTableGetsMissingColumns() {
        BaseDatabaseManager legacy = DatabaseCollectionManager.getInstance().buildDatabaseManager(RuntimeEnvironment.getApplication(), "legacy");
        // A Band table with only the key column, missing every other column the entity maps.
        legacy.getDatabase().execSQL("CREATE TABLE Band (_id TEXT PRIMARY KEY)");
        Band.Repository repository = (Band.Repository) legacy.getRepository(Band.class);

        // The add succeeds and name reads back only if the repository has added the missing
        // columns first.
        repository.add(new Band("1", "Alpha", 2, true));
        assertEquals("Alpha", repository.findById("1").name);
    }
}
