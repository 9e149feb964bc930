/*
 * Runs the app's data providers against a FestivalServer listening on the port of the app's v6 API
 * URL, so the providers' real requests reach it. Before each test the edition is synced; the list
 * requests checked later all go under /editions/2026/. Tests sync single providers, change or
 * delete records through server.data() between syncs, or put the server into maintenance or stop
 * it. They then read the results back through the providers. The refresh test instead triggers
 * BriterioApp.refresh and polls the server's request log and the providers until the lists have
 * arrived.
 */
package com.briterio.base.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.briterio.BriterioApp;
import com.briterio.R;
import com.briterio.albums.model.provider.AlbumDataProvider;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.fullmap.model.provider.MapOptionsProvider;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.StageDataProvider;
import com.briterio.playlist.model.provider.PlaylistDataProvider;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.sponsors.model.provider.SponsorsDataProvider;
import com.briterio.tickettypes.provider.TicketTypesDataProvider;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import standin.festival.FestivalServer;

/**
 * Each provider family synced through the app's own providers against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderSyncTest {

    private FestivalServer server;
    private Context app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The port comes from the api_url_v6 string, so the server listens where that URL points.
        int port = Uri.parse(app.getString(R.string.api_url_v6)).getPort();
        server = new FestivalServer(FestivalServer.defaultDataDir()).start(port);
        // Every test starts with the edition stored and selected; editionIsStoredAndSelected
        // checks this directly.
        provider(EditionDataProvider.class).sync();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private <T extends DataProvider> T provider(Class<T> type) {
        return DataProviders.from(app).get(type);
    }

    @Test
    public void refreshSyncsEveryListIntoTheEditionDatabase() throws InterruptedException {
        ((BriterioApp) app).refresh(true);
        List<String> lists = Arrays.asList("artists", "stages", "pages", "sponsors", "cardtypes", "albums");
        ArtistDataProvider artists = provider(ArtistDataProvider.class);
        SponsorsDataProvider sponsors = provider(SponsorsDataProvider.class);
        long end = System.currentTimeMillis() + 60000;
        // The loop ends once all six lists were requested, four artists are stored and sponsors
        // are present, or after 60 seconds; the first assertion then prints the full request log.
        while (!(requested(lists) && artists.getAll().size() == 4 && !sponsors.getAll().isEmpty())
                && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(server.requestLog().toString(), requested(lists));
        assertEquals(4, artists.getAll().size());
        assertEquals("River Brewery", sponsors.find("1").title);
    }

    private boolean requested(List<String> lists) {
        String log = server.requestLog().toString();
        for (String list : lists) {
            // The trailing question mark means each list must be requested with a query string,
            // e.g. "/editions/2026/artists?"; a bare path does not count.
            if (!log.contains("/editions/2026/" + list + "?")) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void editionIsStoredAndSelected() {
        Edition edition = provider(EditionDataProvider.class).getEdition();
        assertEquals("2026", edition.route_identifier);
        assertEquals(3, edition.dates.size());
        assertTrue(provider(EditionDataProvider.class).hasSelectedEdition());
    }

    @Test
    public void artistsFollowChangesAndDeletions() {
        ArtistDataProvider artists = provider(ArtistDataProvider.class);
        artists.sync();
        assertEquals(4, artists.getAll().size());
        // getByArtists("2") is expected to give two entries before the change.
        assertEquals(2, artists.getByArtists("2").size());

        // The rename and the deletion happen on the server between two syncs, so the second sync
        // must both update artist 2 and drop artist 3 locally.
        server.data().change("artists", "2", "name", new JsonPrimitive("Mira V."));
        server.data().delete("artists", "3");
        artists.sync();
        assertEquals("Mira V.", artists.find("2").name);
        assertNull(artists.find("3"));
        // Nothing stored under artist 3 may remain after the deletion.
        assertEquals(0, artists.getByArtists("3").size());
    }

    @Test
    public void stages() {
        provider(StageDataProvider.class).sync();
        assertEquals("#9d8df1", provider(StageDataProvider.class).find("2").color);
    }

    @Test
    public void cards() {
        // CardDataProvider is synced with true; the other providers take no argument.
        provider(CardDataProvider.class).sync(true);
        assertEquals("Welcome", provider(CardDataProvider.class).find("1").title);
    }

    @Test
    public void poisCategoriesAndMap() {
        provider(PoiDataProvider.class).sync();
        provider(MapOptionsProvider.class).sync();
        assertEquals(4, provider(PoiDataProvider.class).find("1").coordinatesList.size());
        assertEquals(3, provider(PoiDataProvider.class).getAllCategories().size());
        assertNotNull(provider(MapOptionsProvider.class).getMapOptions().bounding_box);
    }

    @Test
    public void practicalPagesAndSponsors() {
        provider(PracticalDataProvider.class).sync();
        provider(SponsorsDataProvider.class).sync();
        assertEquals(6, provider(PracticalDataProvider.class).getAll().size());
        assertEquals(3, provider(SponsorsDataProvider.class).getAll().size());
    }

    @Test
    public void playlistsAndAlbums() {
        provider(PlaylistDataProvider.class).sync();
        provider(AlbumDataProvider.class).sync();
        assertEquals(2, provider(PlaylistDataProvider.class).getFeaturedTracks().length);
        assertEquals(2, provider(AlbumDataProvider.class).getAll().size());
    }

    @Test
    public void ticketTypesOnAPathWithoutStrayQuestionMark() {
        provider(TicketTypesDataProvider.class).sync();
        assertNotNull(provider(TicketTypesDataProvider.class).getTicketType("camping"));
        // A doubled question mark anywhere in the log would mean a query was appended to a path
        // that already ended in one.
        for (String request : server.requestLog()) {
            assertFalse(request, request.contains("??"));
        }
    }

    @Test
    public void sponsorsAndTicketTypesDeletedOnTheServerLeave() {
        SponsorsDataProvider sponsors = provider(SponsorsDataProvider.class);
        TicketTypesDataProvider types = provider(TicketTypesDataProvider.class);
        sponsors.sync();
        types.sync();
        // Records deleted on the server are expected to disappear locally on the next sync, e.g.
        // three sponsors become two.
        server.data().delete("sponsors", "3");
        server.data().delete("tickettypes", "2");
        sponsors.sync();
        types.sync();
        assertNull(sponsors.find("3"));
        assertEquals(2, sponsors.getAll().size());
        assertNull(types.getTicketType("camping"));
        assertNotNull(types.getTicketType("weekend"));
    }

    @Test
    public void offlineOrServerErrorKeepsTheData() {
        StageDataProvider stages = provider(StageDataProvider.class);
        stages.sync();
        // A maintenance response and then a stopped server must both leave the three stored stages
        // in place.
        server.setMaintenance(true);
        stages.sync();
        assertEquals(3, stages.getAll().size());
        server.stop();
        stages.sync();
        assertEquals(3, stages.getAll().size());
    }
}
