/*
 * Drives the search screen, opened through a deep link from the launcher, and checks what typed
 * queries produce. The test first waits until the playlist provider can match the same query
 * itself, so the search has stored data to find. It then types into the search view's text field
 * and lets the main looper run past the input delay. Each visible result row is clicked, and the
 * activity it starts is recorded next to the row's subtitle and title, so one assertion covers
 * both the list order and where each kind of result navigates.
 */
package com.briterio.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.playlist.model.provider.PlaylistDataProvider;
import com.briterio.search.view.SearchActivity;
import com.briterio.start.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final TestRule server = AppRun.server();

    @Test
    public void twoLettersListMatchesOfEveryKindEachOpeningItsScreenAndNoMatchShowsTheEmptyState() {
        MainActivity main = AppRun.main();
        CoreApp app = CoreApp.from(main);
        // Waits on the playlist provider's own search for the same two letters: until its sync has
        // stored a match, the search screen could list no playlist row.
        AppRun.until(() -> DataProviders.from(main).get(PlaylistDataProvider.class).searchPlaylist("er").size() > 0);
        app.open(main, app.getUriBuilder().setPath("search").build());
        SearchActivity search = AppRun.show(SearchActivity.class);
        RecyclerView results = search.findViewById(R.id.list_results);

        type(search, "er");
        List<String> rows = new ArrayList<>();
        // Only rows laid out on screen are children of the RecyclerView, so this loop can see
        // fewer rows than the adapter holds.
        for (int i = 0; i < results.getChildCount(); i++) {
            String row = text(results.getChildAt(i), R.id.txt_subtitle) + " " + text(results.getChildAt(i), R.id.txt_title);
            results.getChildAt(i).performClick();
            // Reading the next started activity also removes it from the queue, so each intent is
            // paired with the row clicked just before it.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            rows.add(row + " -> " + opened.getComponent().getShortClassName() + " " + opened.getDataString());
        }
        assertEquals(List.of("Artist The Lanterns -> com.briterio.performers.presentation.ArtistDetailActivity null",
                "Artist Mira Vos -> com.briterio.performers.presentation.ArtistDetailActivity null",
                "Place River Tent -> com.briterio.base.tabs.MainActivity briterio://dynamicmap/poi/2",
                "Info Getting there -> com.briterio.base.tabs.MainActivity briterio://practical/1",
                "Playlist Riverside favourites -> com.briterio.base.tabs.MainActivity briterio://playlists/1?tracking=search"), rows);
        // the sixth match, Riverside Radio, is below the screen's fold
        assertEquals(6, results.getAdapter().getItemCount());

        // one letter does not search: the results stay
        type(search, "e");
        assertEquals(6, results.getAdapter().getItemCount());

        type(search, "zq");
        assertEquals(0, results.getAdapter().getItemCount());
        // Alpha 1 means the empty-state container is fully shown; the comparison allows no
        // tolerance.
        assertEquals(1f, search.findViewById(R.id.emptyContainer).getAlpha(), 0);
        assertEquals(search.getString(R.string.search_empty_title), text(search.getWindow().getDecorView(), R.id.txtEmptyTitle));
    }

    private static void type(SearchActivity search, String query) {
        ((EditText) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText(query);
        // Advances the main looper clock by 600 ms, so work that the text change posted with a
        // delay up to that long runs before the caller reads the results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
