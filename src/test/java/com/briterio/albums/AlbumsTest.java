/*
 * Drives the album screens through MusicTestApp, which is started fresh before each test and
 * stopped after it. open goes to a route and returns its view, and await waits for a condition to
 * hold. The asserts check the text shown, the list layout and the intents that items start. Album
 * routes that are unknown or not numeric must leave the app on FeedFragment.
 */
package com.briterio.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briterio.R;
import com.briterio.base.view.ImageViewActivity;
import com.briterio.musicplayer.MusicTestApp;
import com.briterio.webview.view.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Albums from the app's start: the overview with item counts, an album as grid or list, its items opened. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    private MusicTestApp app;

    @Before
    public void startApp() throws Exception {
        app = new MusicTestApp().start();
    }

    @After
    public void stop() {
        // app stays null when start throws, and in that case stop is skipped.
        if (app != null) app.stop();
    }

    @Test
    public void theOverviewListsAlbumsWithTheirItemCountsAndOpensOne() {
        View overview = app.open("albums");
        // Loading happens asynchronously, so the test waits for all four texts. The counts show
        // the singular "1 item" and the plural "2 items".
        app.await(() -> MusicTestApp.texts(overview).containsAll(Arrays.asList("Riverside 2025", "1 item", "Backstage", "2 items")));
        RecyclerView albums = overview.findViewById(R.id.listview);
        albums.getChildAt(1).performClick();
        app.await(() -> MusicTestApp.texts(app.screen()).contains("Aftermovie"));
    }

    @Test
    public void aListAlbumOpensImagesInTheViewerAndVideosInTheWebView() {
        RecyclerView items = app.open("albums/2").findViewById(R.id.listview);
        app.await(() -> items.getChildCount() == 2);
        // GridLayoutManager extends LinearLayoutManager, so the second check is needed to tell a
        // list from a grid.
        assertTrue(items.getLayoutManager() instanceof LinearLayoutManager && !(items.getLayoutManager() instanceof GridLayoutManager));

        items.getChildAt(0).performClick();
        // getNextStartedActivity hands back each started intent once and in order, so the two
        // clicks are checked one after the other.
        Intent image = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(MusicTestApp.BASE + "/images/album.png", image.getStringExtra("URL"));

        items.getChildAt(1).performClick();
        Intent video = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), video.getComponent().getClassName());
        // The image URL travels in the "URL" extra, while the video address is the intent's data.
        assertEquals(MusicTestApp.BASE + "/videos/aftermovie", video.getDataString());
    }

    @Test
    public void anUnknownAlbumClosesItsScreenAndTheAppGoesOn() {
        app.open("albums/999");
        assertEquals("FeedFragment", app.activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
    }

    @Test
    public void anAlbumLinkWithoutANumberIsIgnoredAndTheAppGoesOn() {
        app.open("albums/riverside");
        assertEquals("FeedFragment", app.activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
    }

    @Test
    public void aGridAlbumShowsThreeColumns() {
        RecyclerView items = app.open("albums/1").findViewById(R.id.listview);
        app.await(() -> items.getChildCount() == 1);
        assertEquals(3, ((GridLayoutManager) items.getLayoutManager()).getSpanCount());
    }
}
