/*
 * Exercises the app's Spotify connection against a FestivalServer bound to the port of the app's
 * API URL. It covers login through the settings toggle and through the identity provider, a
 * refused code, offline handling, recommendation cards, the player's more menu and playback. Each
 * test gets a fresh server and a bare AppCompatActivity host, and the edition is synced first.
 * Login creates SpotifyLoginActivity from the intent the app started, catches the request it makes
 * to the auth SDK, and returns a response carrying a chosen code; the server then decides from
 * that code whether the token service accepts it and which account it stands for. Widgets are
 * built into a new FrameLayout on the host, the way their modules provide them.
 */
package com.briterio.spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.briterio.R;
import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.feed.viewholder.ArtistRecommendationCardViewHolder;
import com.briterio.identityprovider.IdentityProvider;
import com.briterio.identityprovider.IdentityProviderManager;
import com.briterio.identityproviders.SpotifyIdentityProvider;
import com.briterio.musicplayer.player.impl.PreviewMusicPlayerImpl;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.spotify.model.SpotifyClient;
import com.briterio.spotify.presenter.player.SpotifyMusicPlayerImpl;
import com.briterio.spotify.view.SpotifyAddToPlaylistActivity;
import com.briterio.spotify.view.settings.SpotifyLoginActivity;
import com.briterio.start.Screen;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.spotify.sdk.android.auth.LoginActivity;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.festival.FestivalServer;

/**
 * The Spotify connection's jobs from the app's start, against the stand-in server's token service and
 * Spotify Web API; the accounts service's answer is delivered as the auth SDK's login activity returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyConnectionTest {

    /**
     * Started in start() and stopped in stop(); every test's requests and data changes go to this
     * one instance.
     */
    private FestivalServer server;
    private Application app;
    /**
     * A bare activity that hosts the widgets and whose started activities the tests read.
     */
    private AppCompatActivity host;

    @Before
    public void start() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Binds to the port taken from the app's API URL, so the app's own requests reach this
        // server.
        server = new FestivalServer(FestivalServer.defaultDataDir()).start(Uri.parse(app.getString(R.string.api_url_v6)).getPort());
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Edition data is synced before each test, after the server is up so the request can reach
        // it.
        DataProviders.from(app).get(EditionDataProvider.class).sync();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls every 20 ms and idles the main looper between checks so posted callbacks run, failing
     * the test after 60 s; a condition that is already true returns without running the looper.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("not reached in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The login screen as the app opens it, given the accounts service's answer for this code. */
    private void logIn(Intent opened, String code) throws InterruptedException {
        SpotifyLoginActivity login = Robolectric.buildActivity(SpotifyLoginActivity.class, opened).setup().get();
        // Setting up the login activity makes it start the auth SDK's LoginActivity for a result;
        // that request is taken here and asserted to target that class.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        Bundle answer = new Bundle();
        // The response is parsed from a redirect URI that carries only the code.
        answer.putParcelable(LoginActivity.RESPONSE_KEY, AuthorizationResponse.fromUri(Uri.parse("briterio://spotifylogin?code=" + code)));
        // The SDK response is put in a Bundle under its RESPONSE_KEY, and that Bundle goes into
        // the result intent under EXTRA_AUTH_RESPONSE.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_AUTH_RESPONSE", answer));
        // Waits until the login screen has handled the answer and finished.
        await(login::isFinishing);
        // Empties the application's queue of started activities, so later assertions see only
        // starts made after login.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the login activity's request, answered above
        }
    }

    private void logIn(String code) throws InterruptedException {
        // Opens the login screen directly with a plain intent, for tests that need a logged-in
        // account but not the toggle.
        logIn(new Intent(app, SpotifyLoginActivity.class), code);
    }

    /**
     * Replaces the host's content with an empty FrameLayout on every call, so the widget built
     * into it is the only content and earlier widgets are dropped.
     */
    private ViewGroup screen() {
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        return parent;
    }

    /** The settings toggle as the settings screen gets it from the music player module. */
    private SwitchCompat toggle() {
        ViewGroup parent = screen();
        // The widget is requested by module and name; the switch is then found by id among the
        // views it put into the parent.
        CoreApp.from(host).getWidget(host, "com.briterio.musicplayer", "featuretoggle", parent, null);
        return parent.findViewById(R.id.btnToggle);
    }

    @Test
    public void theToggleLogsInWithTheTokenServiceAndOut() throws Exception {
        SwitchCompat toggle = toggle();
        assertFalse(toggle.isChecked());
        // Turning the toggle on starts the login screen from the host, and that intent is handed
        // to logIn.
        toggle.performClick();
        logIn(shadowOf(host).getNextStartedActivity(), "rosa-signs-in");
        await(toggle::isChecked);
        assertTrue(server.requestLog().contains("POST /token-service/festival/auth"));
        assertTrue(UserPreferences.isSpotifyLoggedIn(app));

        // Turning it off takes effect at once: the checks below run without waiting and expect the
        // authenticator and the stored access token to be cleared.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(SpotifyClient.from(app).getAuthenticator().isAuthenticated());
        assertNull(app.getSharedPreferences("SpotifyAuth", Context.MODE_PRIVATE).getString("access_token", null));
    }

    @Test
    public void offlineTheToggleTurnsBackWithAMessage() {
        SwitchCompat toggle = toggle();
        // With no active network, ConnectivityManager reports the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        // Offline, no login screen starts; the no-connection text must appear in the host's window
        // instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(Screen.texts(host.getWindow().getDecorView()).contains(app.getString(R.string.general_alert_error_no_connection_body)));
    }

    @Test
    public void aCodeTheTokenServiceRefusesLeavesTheUserLoggedOut() throws Exception {
        // The server refuses this code, yet the token request is still made; both login flags must
        // stay false.
        logIn("not-a-code-of-spotify");
        assertTrue(server.requestLog().contains("POST /token-service/festival/auth"));
        assertFalse(SpotifyClient.from(app).getAuthenticator().isAuthenticated());
        assertFalse(UserPreferences.isSpotifyLoggedIn(app));
    }

    /**
     * The offset pattern xxx writes the zone as +hh:mm, the form used for start_time and end_time
     * below.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    @Test
    public void theSettingsScreensIdentityProviderLogsInOnlineAndAnswersNoOffline() throws Exception {
        SpotifyIdentityProvider provider = null;
        // Picks the Spotify provider out of the registered identity providers; if several matched,
        // the last one would be kept.
        for (IdentityProvider each : IdentityProviderManager.Companion.getInstance().getIdentityProviders()) {
            if (each instanceof SpotifyIdentityProvider) provider = (SpotifyIdentityProvider) each;
        }
        // The callback's answer is ignored here; the result is read back from getAuthenticated
        // after login.
        provider.authenticate(host, success -> Unit.INSTANCE);
        logIn(shadowOf(host).getNextStartedActivity(), "rosa-signs-in");
        assertTrue(provider.getAuthenticated());
        provider.unauthenticate();
        assertFalse(provider.getAuthenticated());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Boolean> answers = new ArrayList<>();
        // Offline, the callback must have run with false by the time authenticate returns, as the
        // assertion right after it reads the list at once, and no activity may be started.
        provider.authenticate(host, success -> {
            answers.add(success);
            return Unit.INSTANCE;
        });
        assertEquals("[false]", answers.toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** Moves an artist's performances to tomorrow, so that the artist still plays. */
    private void playsTomorrow(String artistId) {
        // Scans every artist row and rewrites only the one whose id matches.
        for (JsonObject artist : server.data().query("artists", null, false)) {
            if (artist.get("id").getAsString().equals(artistId)) {
                JsonArray performances = artist.getAsJsonArray("performances");
                for (JsonElement performance : performances) {
                    // Each performance starts a day from now and ends an hour later, so the artist
                    // has a show still to come.
                    OffsetDateTime start = OffsetDateTime.now().plusDays(1);
                    performance.getAsJsonObject().addProperty("start_time", start.format(ISO));
                    performance.getAsJsonObject().addProperty("end_time", start.plusHours(1).format(ISO));
                }
                // Writes the edited performances array back into the server's data, so the next
                // artist sync returns it.
                server.data().change("artists", artistId, "performances", performances);
            }
        }
    }

    @Test
    public void followedArtistsOnTheBillBecomeRecommendationCardsWithTheSpotifyWidget() throws Exception {
        // Artists 1 and 3 are moved to tomorrow, and the app's artist data is synced from the
        // server right after.
        playsTomorrow("1");
        playsTomorrow("3");
        DataProviders.from(app).get(ArtistDataProvider.class).sync();
        CardDataProvider cards = DataProviders.from(app).get(CardDataProvider.class);
        // Cards are synced before login; the recommended cards must appear afterwards, once the
        // followed-artists request has been made.
        cards.sync(true);
        logIn("rosa-signs-in");
        List<Card> recommended = new ArrayList<>();
        // Reads all cards again on each poll and keeps those tagged spotify_recommended, closing
        // the cursor every time; the wait ends when exactly two are found.
        await(() -> {
            recommended.clear();
            CursorCollection<Card> all = cards.getAll();
            for (Card card : all) {
                if ("spotify_recommended".equals(card.tag)) recommended.add(card);
            }
            all.close();
            return recommended.size() == 2;
        });
        assertTrue(server.requestLog().contains("GET /spotify/v1/me/following?type=artist"));
        List<String> titles = new ArrayList<>();
        recommended.forEach(card -> titles.add(card.title));
        assertTrue(titles.toString(), titles.contains("The Lanterns") && titles.contains("Delta Nine"));

        // Binds the first recommended card into a holder built on a fresh screen and checks the
        // reason line it shows.
        ArtistRecommendationCardViewHolder holder = ArtistRecommendationCardViewHolder.from(screen());
        holder.onBind(recommended.get(0));
        TextView why = holder.itemView.findViewById(R.id.txt_suggestion);
        assertEquals(app.getString(R.string.spotify_recommendation_followed), why.getText().toString());
    }

    /** Opens the player's "more" menu as the player does and chooses an item. */
    private void choose(Bundle params, int item) {
        // A plain view with the btn_more id is added to the parent before the musicmoredialog
        // widget is built into it.
        ViewGroup parent = screen();
        View more = new View(host);
        more.setId(R.id.btn_more);
        parent.addView(more);
        CoreApp.from(host).getWidget(host, "com.briterio.musicplayer", "musicmoredialog", parent, params);
        // The widget shows its menu as a popup window, and the ListView is searched for in the
        // popup's content.
        ListView menu = find(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by their shown title against the string resource, so the menu's
            // order does not matter.
            if (app.getString(item).equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        // Fails the test when no item has that title, instead of tapping nothing.
        throw new AssertionError("no item " + app.getString(item));
    }

    /**
     * Depth-first search that returns the first ListView, the view itself included; null when the
     * tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /**
     * Tests pass 0 for the follow item, 1 for the save item, and -1 together with a trackId for
     * the add item.
     */
    private static Bundle menuOf(int createPlaylist) {
        Bundle params = new Bundle();
        params.putInt("createPlaylist", createPlaylist);
        return params;
    }

    private void awaitDialog(int title) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null
                && Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(title)));
        // Dismisses the dialog and resets ShadowDialog, so the next awaitDialog cannot match the
        // same dialog.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
    }

    @Test
    public void thePlayerMenuFollowsTheFestivalPlaylist() throws Exception {
        logIn("rosa-signs-in");
        choose(menuOf(0), R.string.audioplayer_options_follow_playlist);
        awaitDialog(R.string.playlists_alert_playlist_spotify_followed_title);
        // The server records what the account followed; the list must hold only the festival
        // playlist.
        assertEquals("[37i9festivalPl0001]", server.spotify().followedPlaylists("rosa").toString());
    }

    @Test
    public void thePlayerMenuSavesTheFavouritesPlaylistOnceAndThenReplacesItsTracks() throws Exception {
        DataProviders.from(app).get(ArtistDataProvider.class).sync();
        FavoritesDataProvider favorites = DataProviders.from(app).get(FavoritesDataProvider.class);
        // Artists are synced first so that id 104 is known; the favourite decides the saved
        // playlist's tracks.
        favorites.setFavorited(104, true);
        logIn("rosa-signs-in");
        choose(menuOf(1), R.string.audioplayer_options_save_playlist);
        awaitDialog(R.string.favourites_artists_alert_playlist_spotify_created_title);
        assertEquals("My Festival favourites", server.spotify().playlist("rosaPlaylist1").get("name").getAsString());
        // The playlist's tracks are compared with their JSON form, the single track URI in quotes.
        assertEquals("[\"spotify:track:3deltanineLowTide000001\"]", server.spotify().playlist("rosaPlaylist1").get("tracks").toString());

        // Swapping the favourite to 102 and saving again must replace the tracks of the same
        // playlist, and no second playlist may be created.
        favorites.setFavorited(104, false);
        favorites.setFavorited(102, true);
        choose(menuOf(1), R.string.audioplayer_options_save_playlist);
        awaitDialog(R.string.favourites_artists_alert_playlist_spotify_created_title);
        assertEquals("[\"spotify:track:mira1\"]", server.spotify().playlist("rosaPlaylist1").get("tracks").toString());
        assertNull(server.spotify().playlist("rosaPlaylist2"));
    }

    @Test
    public void thePlayerMenuAddsTheTrackToOneOfTheUsersPlaylists() throws Exception {
        logIn("rosa-signs-in");
        Bundle params = menuOf(-1);
        // The trackId param names the track to add; the chosen playlist must then hold exactly
        // that track.
        params.putString("trackId", "mira1");
        choose(params, R.string.audioplayer_options_add_to_playlist);
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The add screen is built from the intent that the menu started on the host.
        SpotifyAddToPlaylistActivity screen = Robolectric.buildActivity(SpotifyAddToPlaylistActivity.class, opened).setup().get();
        ListView playlists = screen.findViewById(R.id.list);
        // Waits for the account's playlists to load from the server; exactly one is expected.
        await(() -> playlists.getAdapter().getCount() == 1);
        assertEquals("Road trip", playlists.getAdapter().getItem(0));
        playlists.performItemClick(null, 0, 0);
        await(screen::isFinishing);
        // The toast text is compared as a literal, not through a string resource.
        assertEquals("Added to Road trip", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"spotify:track:mira1\"]", server.spotify().playlist("rosaRoadTrip000001").get("tracks").toString());
    }

    /** Plays Delta Nine's track through the player service, started as the app starts it. */
    private MusicPlayerService play() throws InterruptedException {
        MusicTrack track = new MusicTrack();
        // track_uri holds the bare track id, the same id the premium test expects in the Web API's
        // tracks request.
        track.track_uri = "3deltanineLowTide000001";
        track.streaming_service = MusicTrack.STREAMING_SERVICE_SPOTIFY;
        track.title = "Low Tide";
        track.artist_name = "Delta Nine";
        // Duration in milliseconds, so 200 s; the premium test's progress check must stay below
        // it.
        track.duration = 200000;
        // Queues the play command as the app does; Robolectric only records started services, so a
        // service is built here and handed the commands.
        MusicPlayerCommands.play(app, new MusicTrack[]{track}, "artist-radio/Delta Nine", 0);
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        // the app's commands to the player, past the other services it started (Firebase analytics' measurement)
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            // Only intents aimed at MusicPlayerService are passed to it, each with start id 1.
            if (MusicPlayerService.class.getName().equals(command.getComponent().getClassName())) service.onStartCommand(command, 0, 1);
        }
        return service;
    }

    @Test
    public void aPremiumAccountPlaysTheFullTrackThroughTheSpotifyPlayer() throws Exception {
        logIn("rosa-signs-in");
        MusicPlayerService service = play();
        // mMusicPlayer is read by reflection to see which player the service chose.
        Object player = ReflectionHelpers.getField(service, "mMusicPlayer");
        assertTrue(player instanceof SpotifyMusicPlayerImpl);
        await(() -> server.requestLog().contains("GET /spotify/v1/tracks/3deltanineLowTide000001"));
        int[] progress = new int[1];
        // Advances looper time by one second per poll until the player reports progress above
        // zero.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((SpotifyMusicPlayerImpl) player).getProgress(p -> progress[0] = p);
            return progress[0] > 0;
        });
        // After 60 more seconds of looper time, progress must be at least 60000 ms yet still under
        // the track's 200000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ((SpotifyMusicPlayerImpl) player).getProgress(p -> progress[0] = p);
        assertTrue(String.valueOf(progress[0]), progress[0] >= 60000 && progress[0] < 200000);
    }

    @Test
    public void anAccountWithoutPremiumIsRefusedAndTheServiceFallsBackToPreviews() throws Exception {
        logIn("tom-signs-in");
        MusicPlayerService service = play();
        // Waits until the service has swapped in the preview player.
        await(() -> ReflectionHelpers.getField(service, "mMusicPlayer") instanceof PreviewMusicPlayerImpl);
        assertTrue(server.requestLog().contains("GET /spotify/v1/me"));
        // No request for a track may ever reach the Web API for this account.
        for (String request : server.requestLog()) {
            assertFalse(request, request.startsWith("GET /spotify/v1/tracks/"));
        }
    }
}
