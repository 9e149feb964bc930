/*
 * Checks the favourites round trip for a logged-in user. Every performance of the server's artist
 * 4 gets new start and end times. Edition and artist data are then synced by hand and a token is
 * stored, and only then does MainActivity launch. The launch must read the user's favourites from
 * the server and store a recommendation card. A favourite set locally must then reach the server
 * once the app hears it went to the background, with FacebookLoginTest.await polling each
 * asynchronous outcome.
 */
package com.briterio.syncfavorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.facebookconnect.FacebookLoginTest;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.start.AppRun;
import com.briterio.user.model.provider.RecommendationsProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import standin.festival.FestivalServer;

/** Favourites of a logged-in user synced with the stand-in server, and the recommendations that follow. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesSyncTest {
    private FestivalServer server;

    @After
    public void stop() {
        server.stop();
    }

    private boolean hasCard(String title) {
        // Reads stored cards from CardDataProvider, so it sees a card whether or not a screen
        // shows it.
        for (Card card : DataProviders.from(RuntimeEnvironment.getApplication()).get(CardDataProvider.class).getAll()) {
            if (title.equals(card.title)) return true;
        }
        return false;
    }

    @Test
    public void launchReadsTheServersFavouritesThenRecommendationCardsFollowAndChangesAreSent() throws Exception {
        server = AppRun.startServer();
        // Kollektiv Süd (liked by the friend) plays next year; the friend's other artist has played
        JsonArray performances = new JsonArray();
        // Keeps the performances of the artist with id 4; if none matches, the empty array stays
        // and nothing is changed.
        for (JsonObject artist : server.data().query("artists", null, false)) {
            if (artist.get("id").getAsInt() == 4) performances = artist.getAsJsonArray("performances");
        }
        for (JsonElement performance : performances) {
            performance.getAsJsonObject().addProperty("start_time", "2027-07-12T15:00:00+02:00");
            performance.getAsJsonObject().addProperty("end_time", "2027-07-12T16:00:00+02:00");
        }
        // Stores the edited array as artist 4's performances.
        server.data().change("artists", "4", "performances", performances);
        Context app = RuntimeEnvironment.getApplication();
        // Synced and logged in before the activity is built, so the launch starts with this data
        // and the stored token.
        DataProviders.from(app).get(EditionDataProvider.class).sync();
        DataProviders.from(app).get(ArtistDataProvider.class).sync();
        FacebookLoginTest.storeToken(server, "fb-1001");
        FavoritesDataProvider favorites = DataProviders.from(app).get(FavoritesDataProvider.class);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the card, then checks favourites and recommendations at once.
        FacebookLoginTest.await(() -> hasCard("Kollektiv Süd"));
        // On failure the message lists the server requests that mention users or auth.
        assertEquals(server.requestLog().stream().filter(r -> r.contains("users") || r.contains("auth")).toList().toString(),
                new HashSet<>(Arrays.asList("101", "104")), favorites.getFavorites());
        // Recommended artist ids as strings, in the provider's order.
        assertEquals("[2, 4]", DataProviders.from(app).get(RecommendationsProvider.class).getArtistIds().stream().map(t -> t.first).toList().toString());
        assertTrue(hasCard("Kollektiv Süd"));

        favorites.setFavorited(102, true);
        // The background broadcast, limited to the app's own package, is what the test expects to
        // send the new favourite.
        app.sendBroadcast(new Intent(CoreApp.ACTION_UI_ENTER_BACKGROUND).setPackage(app.getPackageName()));
        FacebookLoginTest.await(() -> server.accounts().favorites(1, "2026").size() == 3);
        assertEquals(Arrays.asList(101, 102, 104), server.accounts().favorites(1, "2026"));
    }
}
