/*
 * Tests the profile screens inside the full MainActivity. Each test starts a server, syncs
 * editions and artists, sets favourites directly in the favourites provider, and then opens
 * briterio links. After each link it waits until an expected text appears on screen. The activity
 * is built on the first open and reused, so later links open in the same activity.
 */
package com.briterio.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.facebookconnect.FacebookLoginTest;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.start.AppRun;
import com.briterio.start.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.festival.FestivalServer;

/** The profile: "My artists" by day with the favourites player, its empty state, "My places", and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private FestivalServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Each test gets its own server, which is stopped in @After.
        server = AppRun.startServer();
        Context app = RuntimeEnvironment.getApplication();
        DataProviders.from(app).get(EditionDataProvider.class).sync();
        DataProviders.from(app).get(ArtistDataProvider.class).sync();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds main only on the first call. It then opens the link, waits until the expected text is
     * among the window's texts, and returns all of those texts; the expected text is what marks
     * the screen as loaded.
     */
    private List<String> open(String link, String expected) throws InterruptedException {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CoreApp.from(main).open(main, Uri.parse(link));
        FacebookLoginTest.await(() -> Screen.texts(main.getWindow().getDecorView()).contains(expected));
        return Screen.texts(main.getWindow().getDecorView());
    }

    @Test
    @Config(qualifiers = "h1000dp") // the favourites player above the list leaves both days on screen
    public void myArtistsAreGroupedByDayAndSettingsShowIdentitiesAndBuild() throws Exception {
        FavoritesDataProvider favorites = DataProviders.from(RuntimeEnvironment.getApplication()).get(FavoritesDataProvider.class);
        // Favourites are set in the provider directly, without going through the UI.
        favorites.setFavorited(104, true);
        favorites.setFavorited(101, true);
        List<String> texts = open("briterio://favourites", "Saturday");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My artists", "Friday", "The Lanterns", "Saturday", "Delta Nine")));
        // lastIndexOf uses the name's last appearance, so even if it also appears higher up, the
        // entry in the list must sit between the two day headings.
        assertTrue(texts.indexOf("Friday") < texts.lastIndexOf("The Lanterns") && texts.lastIndexOf("The Lanterns") < texts.indexOf("Saturday"));
        // the favourites player widget plays the favourite artists' tracks
        while (shadowOf(main.getApplication()).getNextStartedService() != null) { }
        main.findViewById(R.id.player).findViewById(R.id.btn_play).performClick();
        java.util.Set<String> titles = new java.util.TreeSet<>();
        // The play click starts a service whose intent carries the tracks. The titles go into a
        // TreeSet, so the check does not depend on track order.
        for (MusicTrack track : MusicPlayerCommands.getData(shadowOf(main.getApplication()).getNextStartedService())) titles.add(track.title);
        assertEquals("[Harbour Lights, Low Tide]", titles.toString());

        // Settings opens in the same activity; its expected text also serves as the load signal.
        texts = open("briterio://settings", "4.0.1 (0000000)");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Settings", "Facebook", "4.0.1 (0000000)")));
    }

    @Test
    public void myPlacesListsTheFavouritePois() throws Exception {
        DataProviders.from(RuntimeEnvironment.getApplication()).get(PoiDataProvider.class).sync();
        // Only POI 4 is favourited, so "My places" must list it and must not list "First Aid".
        DataProviders.from(RuntimeEnvironment.getApplication()).get(FavoritesDataProvider.class).setFavoritedPoi(4, true);
        List<String> texts = open("briterio://favourites#places", "Food Court");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My places", "Food Court")) && !texts.contains("First Aid"));
    }

    @Test
    public void emptyMyArtistsOffersTheFavouritesPicker() throws Exception {
        assertTrue(open("briterio://favourites", "Add artists").contains("You have no favourite artists yet."));
        // Drains the activities already recorded as started, so the next one read is the one the
        // add button launches.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.btn_add).performClick();
        Intent picker = shadowOf(main.getApplication()).getNextStartedActivity();
        assertNotNull(picker);
        // The picker is recognised only by the end of its class name.
        assertTrue(picker.toString(), picker.getComponent().getClassName().endsWith("IntakeActivity"));
    }
}
