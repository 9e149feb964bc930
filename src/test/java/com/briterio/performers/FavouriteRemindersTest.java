/*
 * Checks that favouriting performances through the favourite button schedules one alarm for each
 * performance, and that clearing one favourite cancels only that alarm. The test writes an artist
 * and two performances straight into the app's repositories. It binds a single button to each
 * performance in turn and toggles it, then reads the results from the shadowed AlarmManager and
 * the favourites provider.
 */
package com.briterio.performers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.repository.ArtistRepository;
import com.briterio.performers.model.database.repository.PerformanceRepository;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.performers.view.FavoriteButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Favourites and reminders: each favourite gets its own alarm; unfavouriting cancels only its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCoreApp.class)
public class FavouriteRemindersTest {

    /**
     * Converts epoch milliseconds to the ISO 8601 text the Performance entity stores. The Calendar
     * uses the default time zone, so the stored times follow the test machine's clock.
     */
    private static String iso(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return ISO8601Date.ISO8601.fromCalendar(cal);
    }

    /**
     * Builds a published one-hour performance of artist 1. For example, start = now + 7,200,000 ms
     * gives end_time = now + 10,800,000 ms.
     */
    private static Performance performance(int id, long start) {
        Performance p = new Performance();
        p.id = id;
        p.artist_id = "1";
        p.stage_id = "1";
        p.edition_day_id = "1";
        p.start_time = iso(start);
        p.end_time = iso(start + 3600000L);
        p.published = true;
        return p;
    }

    @Test
    public void favouritingSchedulesOneReminderPerPerformanceAndUnfavouritingCancelsIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        Artist artist = new Artist();
        artist.id = 1;
        artist.name = "The Lanterns";
        ((ArtistRepository) DatabaseStorage.get(ctx).getRepository(Artist.class)).add(artist);
        PerformanceRepository performances = (PerformanceRepository) DatabaseStorage.get(ctx).getRepository(Performance.class);
        // Times come from the real clock, so the two performances lie two and five hours ahead of
        // now.
        long now = System.currentTimeMillis();
        performances.add(performance(101, now + 2 * 3600000L));
        performances.add(performance(102, now + 5 * 3600000L));

        FavoriteButton button = new FavoriteButton(ctx);
        button.rebuildCardsOnToggle(false);
        // The same button is rebound from 101 to 102, so each favorite(...) call acts on whichever
        // id was bound last.
        button.bind(101);
        button.favorite(true);
        button.bind(102);
        button.favorite(true);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Two favourites give two scheduled alarms, one per performance.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // the first alarm fires the reminder lead time (15 min) before the first performance
        assertEquals(now + 2 * 3600000L - 15 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);

        // Clears the favourite on 102, the last bound id. After this, 101 must still be favourited
        // and only one of the two alarms may remain.
        button.favorite(false);

        FavoritesDataProvider favorites = DataProviders.from(ctx).get(FavoritesDataProvider.class);
        assertTrue(favorites.isFavorited(101));
        assertFalse(favorites.isFavorited(102));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // After the last toggle set it to false, the button must no longer be selected.
        assertFalse(button.isSelected());
    }
}
