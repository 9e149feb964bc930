/*
 * Starts the app with App against the test server's cards and checks the feed from end to end. It
 * covers which cards show and in what order and type, the edition header, pull-to-refresh online
 * and offline, taps into other tabs, the card detail and image viewer, swipe dismissal, the header
 * buttons, and the version, platform and login filters. The helpers read card titles from
 * CardDataProvider and map a title to its adapter position, one past its index because position 0
 * is the header. Several tests edit the server's data in the App.start callback before the app
 * starts.
 */
package com.briterio.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.briterio.R;
import com.briterio.base.CoreApp;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.base.view.ImageViewActivity;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;
import com.briterio.feed.presentation.CardDetailActivity;
import com.briterio.feed.presentation.FeedFragment;
import com.briterio.feed.viewholder.CardViewHolder;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.search.view.SearchActivity;
import com.briterio.start.App;
import com.briterio.start.Screen;
import com.briterio.user.model.provider.RecommendationsProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The news feed as the app opens it, with the stand-in server's cards. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The feed is whichever fragment sits in the content container; the cast fails if another tab
     * is showing.
     */
    private static FeedFragment feed(MainActivity main) {
        return (FeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Titles of all cards in CardDataProvider, in the provider's order, which the tests compare
     * with the feed order.
     */
    private static List<String> titles(Context context) {
        List<String> titles = new ArrayList<>();
        for (Card card : DataProviders.from(context).get(CardDataProvider.class).getAll()) titles.add(card.title);
        return titles;
    }

    /** The holder of the card with the title, scrolled into view. */
    private static CardViewHolder show(MainActivity main, String title) throws InterruptedException {
        RecyclerView list = feed(main).requireView().findViewById(R.id.feedlist);
        // The header takes position 0, so the card at index 2 is at adapter position 3. An unknown
        // title gives indexOf -1 and therefore position 0, the header, whose holder is not a
        // CardViewHolder.
        int position = titles(main).indexOf(title) + 1;
        list.scrollToPosition(position);
        // The layout gets 300 ms after the scroll because findViewHolderForAdapterPosition returns
        // null for positions that are not laid out.
        App.settle(300);
        return (CardViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static void tap(CardViewHolder holder) {
        // Clicks the inner content view when the card layout has one, and otherwise the whole
        // item.
        View content = holder.itemView.findViewById(android.R.id.content);
        (content != null ? content : holder.itemView).performClick();
    }

    @Test
    public void feedShowsTheActiveCardsInPriorityOrderUnderTheEditionsHeader() throws Exception {
        // A recommendation for artist 4 is added before the app starts. Together with that
        // artist's first performance being given an end time in the future, it sets up the data
        // the expected first card depends on.
        DataProviders.from(RuntimeEnvironment.getApplication()).get(RecommendationsProvider.class)
                .addArtistIds(Collections.singletonList(4), "facebook");
        try (App app = App.start(data -> {
            JsonObject artist = data.query("artists", null, false).stream().filter(a -> a.get("id").getAsInt() == 4).findFirst().get();
            artist.getAsJsonArray("performances").get(0).getAsJsonObject().addProperty("end_time", "2099-07-12T16:15:00+02:00");
            data.change("artists", "4", "performances", artist.get("performances"));
        })) {
            // Waits until all 15 cards in the expected list have arrived.
            App.until(() -> titles(app.main).size() == 15);
            // The edition counts as over (state AFTER), and the order and types below are expected
            // for that state.
            assertEquals(Edition.State.AFTER, DataProviders.from(app.main).get(EditionDataProvider.class).getEdition().getCurrentState());
            assertEquals(Arrays.asList("Kollektiv Süd", "Welcome", "Line-up complete", "Bring water", "Next edition", "See you next year",
                    "Getting there", "Follow us", "Camping opens Thursday", "Tickets on sale", "Festival shirts", "Pick your favourites",
                    "Mira Vos replaces Delta Nine", "@riverside", "Connect Spotify"), titles(app.main));
            RecyclerView list = feed(app.main).requireView().findViewById(R.id.feedlist);
            List<Integer> types = new ArrayList<>();
            // Every position from 1 is bound into a freshly created holder, so each card's type is
            // read even for rows that are off screen.
            for (int p = 1; p < list.getAdapter().getItemCount(); p++) {
                RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(p));
                list.getAdapter().bindViewHolder(holder, p);
                types.add((int) ((CardViewHolder) holder).getCard().card_type);
            }
            assertEquals(Arrays.asList(3, 1, 14, 5, 8, 11, 6, 9, 1, 1, 16, 10, 4, 13, 12), types);
            // The edition's header and colours as the feed opens with the edition known
            View header = feed(Robolectric.buildActivity(MainActivity.class).setup().get()).requireView();
            assertEquals(Color.parseColor("#1d3b2a"), ((ColorDrawable) header.findViewById(R.id.feedlist).getBackground()).getColor());
            assertNotNull(((ImageView) header.findViewById(R.id.img_logo)).getDrawable());
            assertNotNull(((ImageView) header.findViewById(R.id.img_bg_feed)).getDrawable());
        }
    }

    @Test
    public void pullToRefreshForcesACardSyncAndOfflineSaysNoConnection() throws Exception {
        try (App app = App.start()) {
            App.until(() -> titles(app.main).contains("Welcome"));
            // Card 1's title is changed on the server after the first sync, so only a forced new
            // sync can bring it in.
            app.server.data().change("cards", "1", "title", new JsonPrimitive("Welcome back"));
            // onRefresh is called directly instead of performing the pull gesture.
            feed(app.main).onRefresh();
            App.until(() -> titles(app.main).contains("Welcome back"));
            assertTrue(titles(app.main).contains("Welcome back"));

            // A null active network makes the second refresh run with no connection, which must
            // bring up the no-connection message.
            shadowOf((ConnectivityManager) app.main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            feed(app.main).onRefresh();
            assertTrue(App.until(app.main, app.main.getString(R.string.general_alert_error_no_connection_body)).contains(
                    app.main.getString(R.string.general_alert_error_no_connection_body)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingACardOpensItsLinkOrItsDetailAndItsImage() throws Exception {
        try (App app = App.start()) {
            App.until(() -> titles(app.main).contains("Mira Vos replaces Delta Nine"));
            tap(show(app.main, "Welcome"));
            App.settle(300);
            // The Welcome card opens the lineup tab, and popping the back stack returns to the
            // feed for the next tap.
            assertEquals("LineupFragment", app.main.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
            app.main.getSupportFragmentManager().popBackStackImmediate();

            tap(show(app.main, "Connect Spotify")); // a login card opens the settings with the identity toggles
            App.settle(300);
            assertEquals("SettingsFragment", app.main.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
            List<String> settings = Screen.texts(app.main.getWindow().getDecorView());
            assertTrue(settings.toString(), settings.containsAll(Arrays.asList("Spotify", "Facebook")));
            app.main.getSupportFragmentManager().popBackStackImmediate();

            tap(show(app.main, "Mira Vos replaces Delta Nine"));
            // The card detail is launched by intent, so it is built from the recorded intent
            // before its texts are read.
            CardDetailActivity detail = App.show(CardDetailActivity.class, App.started(CardDetailActivity.class));
            List<String> texts = Screen.texts(detail.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mira Vos replaces Delta Nine", "Delta Nine")));
            assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Delta Nine cannot make it")));
            detail.findViewById(R.id.btn_favorite).performClick();
            // The detail's favourite button is checked directly in FavoritesDataProvider for
            // artist 3.
            assertTrue(DataProviders.from(detail).get(FavoritesDataProvider.class).isFavoritedArtist(3));

            detail.findViewById(R.id.detail_img).performClick();
            Intent image = App.started(ImageViewActivity.class);
            // The detail image opens the viewer with the image URL from the test server.
            assertEquals("http://127.0.0.1:47231/images/header.png", image.getStringExtra(ImageViewActivity.EXTRA_URL));
            ImageViewActivity viewer = App.show(ImageViewActivity.class, image);
            App.until(() -> ((ImageView) viewer.findViewById(R.id.img_image)).getDrawable() != null);
            assertNotNull(((ImageView) viewer.findViewById(R.id.img_image)).getDrawable());
        }
    }

    @Test
    public void aSwipedCardStaysDismissed() throws Exception {
        try (App app = App.start()) {
            App.until(() -> titles(app.main).contains("Welcome"));
            View card = show(app.main, "Welcome").itemView;
            RecyclerView list = feed(app.main).requireView().findViewById(R.id.feedlist);
            // The swipe runs across the vertical middle of the card. It goes down at x 10, moves
            // every 20 px from 30 to 310 at matching times, and lifts at 310 after 400 ms: a 300
            // px drag to the right.
            float y = card.getTop() + card.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int x = 30; x <= 310; x += 20) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 310, y, 0));
            // 1500 ms gives the swipe animation and the dismissal time to finish.
            App.settle(1500);
            assertFalse(titles(app.main).contains("Welcome"));

            // Reloading the card list must keep the dismissed card out, while other cards stay
            // listed.
            DataProviders.from(app.main).get(CardDataProvider.class).updateCardslist();
            assertFalse(titles(app.main).contains("Welcome"));
            assertTrue(titles(app.main).contains("Bring water"));
        }
    }

    @Test
    public void headerButtonsOpenSearchAndPractical() throws Exception {
        try (App app = App.start()) {
            // A predicate that matches nothing is passed first, so the later lookup only meets the
            // search launch that the click starts.
            App.started(i -> false);
            feed(app.main).requireView().findViewById(R.id.btn_search).performClick();
            assertNotNull(App.started(SearchActivity.class));
            feed(app.main).requireView().findViewById(R.id.btn_practical).performClick();
            App.settle(300);
            assertEquals("PracticalFragment", app.main.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
        }
    }

    @Test
    public void cardsForOtherVersionsOffAndroidOrForALoggedInServiceAreLeftOut() throws Exception {
        // The service is marked as logged in before start, and its login card is then expected to
        // be left out.
        UserPreferences.setSpotifyLoggedIn(RuntimeEnvironment.getApplication(), true);
        try (App app = App.start(data -> {
            // Three cards are changed: one needs a far later app version, one allows only very old
            // versions, one is disabled for Android. Each is expected to disappear along with the
            // login card.
            data.change("cards", "9", "android_min_version", new JsonPrimitive("99.0"));
            data.change("cards", "10", "android_max_version", new JsonPrimitive("1.0"));
            data.change("cards", "13", "android_enabled", new JsonPrimitive(false));
        })) {
            App.until(() -> titles(app.main).contains("Camping opens Thursday"));
            List<String> titles = titles(app.main);
            assertTrue(titles.toString(), titles.contains("Camping opens Thursday"));
            for (String left : Arrays.asList("Tickets on sale", "Festival shirts", "@riverside", "Connect Spotify")) {
                // The failing title is the assertion message, so a failure names the card that was
                // not left out.
                assertFalse(left, titles.contains(left));
            }
        }
    }

    @Test
    public void anArtistUpdateCardWithAnEmptyImageStillShows() throws Exception {
        try (App app = App.start(data -> {
            // An empty card image and an empty lineup image object: the card must still bind, keep
            // its empty image and show its title.
            data.change("cards", "12", "card_image", new JsonPrimitive(""));
            data.change("artists", "2", "lineup_image", new JsonObject());
        })) {
            App.until(() -> titles(app.main).contains("Mira Vos replaces Delta Nine"));
            CardViewHolder holder = show(app.main, "Mira Vos replaces Delta Nine");
            assertEquals("", holder.getCard().card_image);
            assertTrue(Screen.texts(holder.itemView).toString(), Screen.texts(holder.itemView).contains("Mira Vos replaces Delta Nine"));
        }
    }

    @Test
    public void leavingTheFeedBeforeItsTutorialIsDueDoesNotCrash() throws Exception {
        try (App app = App.start()) {
            // The feed is opened by link and left at once through the first bottom tab. The 2000
            // ms that follow let any delayed feed work run after the feed is gone, which must not
            // crash.
            CoreApp.from(app.main).open(app.main, Uri.parse("briterio://feed"));
            ((ViewGroup) app.main.findViewById(R.id.bottom_tabs)).getChildAt(0).performClick();
            App.settle(2000);
            assertEquals("LineupFragment", app.main.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
        }
    }
}
