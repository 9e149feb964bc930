package com.briterio.base.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briterio.R;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.view.ImageViewActivity;
import com.briterio.credits.view.CreditsActivity;
import com.briterio.intake.view.IntakeActivity;
import com.briterio.privacy.view.TermsActivity;
import com.briterio.search.view.SearchActivity;
import com.briterio.start.App;
import com.briterio.start.Screen;
import com.briterio.tutorial.view.TutorialView;
import com.briterio.webview.view.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dev.b3nedikt.restring.Restring;

/** The app shell, each job from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static Fragment content(MainActivity main) {
        // The current screen is the fragment in the content container; tests compare its simple
        // class name.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void tappingATabOpensItsScreen() throws Exception {
        try (App app = App.start()) {
            ViewGroup tabs = app.main.findViewById(R.id.bottom_tabs);
            List<String> screens = new ArrayList<>();
            // The first MAX_TABS children are the regular tabs; four screens are expected in menu
            // order.
            for (int i = 0; i < MainActivity.MAX_TABS; i++) {
                tabs.getChildAt(i).performClick();
                App.settle(200);
                screens.add(content(app.main).getClass().getSimpleName());
            }
            assertEquals(Arrays.asList("LineupFragment", "MapSelectorFragment", "PracticalFragment", "TicketFragment"), screens);
        }
    }

    @Test
    public void moreListsTheOtherMenuItemsAndOpensOne() throws Exception {
        try (App app = App.start()) {
            ViewGroup tabs = app.main.findViewById(R.id.bottom_tabs);
            // The child after the regular tabs, at index MAX_TABS, is the More tab.
            tabs.getChildAt(MainActivity.MAX_TABS).performClick();
            App.settle(300);
            RecyclerView list = content(app.main).requireView().findViewById(R.id.recyclerview);
            List<String> texts = Screen.texts(list);
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("More", "Calendar")));
            // Items already shown as tabs, such as Line-up, are expected to be absent from More.
            assertFalse(texts.contains("Line-up"));
            View calendar = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                // The last row whose texts include Calendar is kept.
                if (Screen.texts(list.getChildAt(i)).contains("Calendar")) calendar = list.getChildAt(i);
            }
            calendar.performClick();
            App.settle(300);
            assertEquals("CalendarFragment", content(app.main).getClass().getSimpleName());
        }
    }

    @Test
    public void deepLinksOpenTheirScreensThroughCoreAppOpen() throws Exception {
        try (App app = App.start()) {
            CoreApp core = CoreApp.from(app.main);
            App.started(i -> false);
            Class<?>[] screens = {SearchActivity.class, CreditsActivity.class, IntakeActivity.class, ImageViewActivity.class};
            // Each link pairs with the activity at the same index; the image link carries a
            // percent-encoded URL that must arrive decoded as EXTRA_URL.
            String[] links = {"search", "credits", "intake", "image?url=http%3A%2F%2Fhost%2Fa.png"};
            Intent intent = null;
            for (int i = 0; i < links.length; i++) {
                assertTrue(links[i], core.open(app.main, Uri.parse("briterio://" + links[i])));
                intent = App.started(x -> true);
                assertEquals(links[i], screens[i].getName(), intent.getComponent().getClassName());
            }
            // After the loop, intent is the last one started, the image viewer's.
            assertEquals("http://host/a.png", intent.getStringExtra(ImageViewActivity.EXTRA_URL));
            // calendar opens a fragment inside MainActivity rather than a new activity, so the
            // content container is checked.
            assertTrue(core.open(app.main, Uri.parse("briterio://calendar")));
            App.settle(200);
            assertEquals("CalendarFragment", content(app.main).getClass().getSimpleName());
        }
    }

    @Test
    public void theMoreLinkOpensTheMoreScreenAsTheTabDoes() throws Exception {
        try (App app = App.start()) {
            // Reaching More by link must give the same MoreFragment as tapping the More tab.
            assertTrue(CoreApp.from(app.main).open(app.main, Uri.parse("briterio://more")));
            App.settle(300);
            assertEquals("MoreFragment", content(app.main).getClass().getSimpleName());
        }
    }

    @Test
    public void onboardingAcceptsTermsPicksFavouritesAndEndsOnTheMainScreen() throws Exception {
        try (App app = App.start()) {
            // Onboarding is expected to have been started on its own at app start.
            IntakeActivity intake = App.show(IntakeActivity.class, App.started(IntakeActivity.class));
            intake.findViewById(R.id.btnPrivacy).performClick();
            assertNotNull(App.started(TermsActivity.class));
            // Accepting moves the pager from step 0 to step 1 and stores Intake.Seen in the
            // privacy module's preferences.
            intake.findViewById(R.id.btnAccept).performClick();
            App.settle(300);
            assertEquals(1, ((ViewPager) intake.findViewById(R.id.intake_pager)).getCurrentItem());
            IModule privacy = CoreApp.from(intake).getModuleFeature("com.briterio.privacy", IModule.class);
            assertTrue(privacy.getModuleSharedPrefs(intake).getBoolean("Intake.Seen", false));
            intake.findViewById(R.id.btnSkip).performClick(); // the Facebook step comes next: skipped
            App.settle(300);
            assertEquals(2, ((ViewPager) intake.findViewById(R.id.intake_pager)).getCurrentItem());

            ViewGroup artists = intake.findViewById(R.id.flowlayout);
            // The artist chips fill in asynchronously, so the test waits for at least one before
            // tapping.
            App.until(() -> artists.getChildCount() > 0);
            artists.getChildAt(0).performClick();
            App.settle(300);
            assertFalse(DataProviders.from(intake).get(FavoritesDataProvider.class).getFavorites().isEmpty());
            intake.findViewById(R.id.btnDone).performClick();
            assertTrue(intake.isFinishing());
            assertNotNull(App.started(MainActivity.class));

            // A fresh MainActivity must not start onboarding again once it has been completed.
            Robolectric.buildActivity(MainActivity.class).setup();
            App.settle(300);
            assertNull(App.started(IntakeActivity.class));
        }
    }

    @Test
    public void webviewGoesBackAndNextAndOpensOutside() throws Exception {
        try (App app = App.start()) {
            String base = "http://127.0.0.1:47231/";
            WebviewActivity web = App.show(WebviewActivity.class, new Intent(app.main, WebviewActivity.class).setData(Uri.parse(base)));
            WebView view = web.findViewById(R.id.webview);
            // Robolectric's web view loads no pages: the history a user's tap on a link leaves is written in
            shadowOf(view).pushEntryToHistory(base);
            shadowOf(view).pushEntryToHistory(base + "tickets");
            shadowOf(view).performSuccessfulPageLoadClientCallbacks();
            Toolbar toolbar = web.findViewById(R.id.toolbar);
            toolbar.getMenu().performIdentifierAction(2, 0);
            // Action 2 is expected to step back to the first history entry.
            assertEquals(base, view.getUrl());
            shadowOf(view).performSuccessfulPageLoadClientCallbacks();
            toolbar.getMenu().performIdentifierAction(3, 0);
            // Action 3 is expected to step forward to the second entry again.
            assertEquals(base + "tickets", view.getUrl());
            toolbar.getMenu().performIdentifierAction(1, 0);
            Intent outside = App.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
            // Action 1 is expected to start an ACTION_VIEW intent carrying the base address the
            // activity was opened with, although the view shows the second entry.
            assertEquals(Uri.parse(base), outside.getData());
        }
    }

    @Test
    public void tutorialsShowOncePerScreen() throws Exception {
        try (App app = App.start()) {
            // The first settle is longer, giving the first tutorial time to appear.
            App.settle(1800);
            assertEquals(View.VISIBLE, content(app.main).requireView().findViewById(R.id.tutorialView).getVisibility());
            ViewGroup tabs = app.main.findViewById(R.id.bottom_tabs);
            tabs.getChildAt(0).performClick();
            App.settle(500);
            // After the first tap a tutorial is still visible; the second tap on the same tab
            // finds it GONE, so each screen's tutorial shows once.
            assertEquals(View.VISIBLE, content(app.main).requireView().findViewById(R.id.tutorialView).getVisibility());
            tabs.getChildAt(0).performClick();
            App.settle(500);
            assertEquals(View.GONE, content(app.main).requireView().findViewById(R.id.tutorialView).getVisibility());

            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            App.settle(1800);
            // A new MainActivity also finds it GONE, so the seen state outlives the activity.
            assertEquals(View.GONE, content(again).requireView().findViewById(R.id.tutorialView).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "nl")
    public void followsTheDeviceLanguageWithItsEditionDatabaseAndStrings() throws Exception {
        try (App app = App.start()) {
            assertEquals("nl", CoreApp.from(app.main).getCurrentLocale());
            // The selected database name joins the edition's route identifier and the language,
            // 2026 and nl giving 2026_nl; it is set later, hence the wait.
            App.until(() -> "2026_nl".equals(DatabaseStorage.getSelectedDatabase()));
            assertEquals("2026_nl", DatabaseStorage.getSelectedDatabase());
            // Translated strings arrive later through Restring, so the test waits until more_title
            // reads Meer.
            App.until(() -> "Meer".equals(Restring.wrapContext(app.main).getString(R.string.more_title)));
            assertEquals("Meer", Restring.wrapContext(app.main).getString(R.string.more_title));
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A newly created MainActivity must show the Dutch text as well.
            assertTrue(App.until(again, "Meer").contains("Meer"));
        }
    }
}
