package com.briterio.profile;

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
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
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

/** The profile: "My artists" by day, its empty state, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private FestivalServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        server = FacebookLoginTest.startServer();
        Context app = RuntimeEnvironment.getApplication();
        DataProviders.from(app).get(EditionDataProvider.class).sync();
        DataProviders.from(app).get(ArtistDataProvider.class).sync();
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<String> open(String link, String expected) throws InterruptedException {
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CoreApp.from(main).open(main, Uri.parse(link));
        FacebookLoginTest.await(() -> Screen.texts(main.getWindow().getDecorView()).contains(expected));
        return Screen.texts(main.getWindow().getDecorView());
    }

    @Test
    @Config(qualifiers = "h800dp") // the widget above leaves the default screen room for one day only
    public void myArtistsAreGroupedByDayAndSettingsShowIdentitiesAndBuild() throws Exception {
        FavoritesDataProvider favorites = DataProviders.from(RuntimeEnvironment.getApplication()).get(FavoritesDataProvider.class);
        favorites.setFavorited(104, true);
        favorites.setFavorited(101, true);
        open("briterio://favourites", "My artists");
        // the music player's favourites widget above the list plays these artists' tracks: read the list alone
        FacebookLoginTest.await(() -> main.findViewById(R.id.favorites) != null && Screen.texts(main.findViewById(R.id.favorites)).contains("Delta Nine"));
        List<String> texts = Screen.texts(main.findViewById(R.id.favorites));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Friday", "The Lanterns", "Saturday", "Delta Nine")));
        assertTrue(texts.indexOf("Friday") < texts.indexOf("The Lanterns") && texts.indexOf("The Lanterns") < texts.indexOf("Saturday"));

        texts = open("briterio://settings", "4.0.1 (0000000)");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Settings", "Facebook", "4.0.1 (0000000)")));
    }

    @Test
    public void emptyMyArtistsOffersTheFavouritesPicker() throws Exception {
        assertTrue(open("briterio://favourites", "Add artists").contains("You have no favourite artists yet."));
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.btn_add).performClick();
        Intent picker = shadowOf(main.getApplication()).getNextStartedActivity();
        assertNotNull(picker);
        assertTrue(picker.toString(), picker.getComponent().getClassName().endsWith("IntakeActivity"));
    }
}
