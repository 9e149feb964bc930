/*
 * Opens the artist detail screen for artist 2 and checks it in the order it loads. The test
 * changes that artist's links before start and stores a friend's token. It syncs friends before
 * the page opens, so the friend who likes the artist is known. Page content comes first, then the
 * performances, then the widget track with its play command, the friend image, and last the social
 * links with the intents they start.
 */
package com.briterio.performers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.facebookconnect.FacebookLoginTest;
import com.briterio.facebookconnect.model.manager.UserManager;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.performers.presentation.ArtistDetailActivity;
import com.briterio.start.RunningApp;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Artist detail: name, image, biography, performances with stage and time, social links opening their targets;
 * the music player's artist widget and the friends who like the artist. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    @Test
    public void artistPageShowsTheArtistAndOpensItsLinks() throws Exception {
        // Before start, artist 2 gets a website without a scheme and an Instagram user name.
        try (RunningApp app = RunningApp.start(0, data -> data.change("artists", "2", "links",
                JsonParser.parseString("{\"website\": \"miravos.example\", \"instagram_user\": \"miravos\"}")))) {
            FacebookLoginTest.storeToken(app.server, "fb-1001"); // Ben, a friend, likes Mira Vos
            // Friends are synced before the link is opened, so the page can show the friend who
            // likes the artist.
            DataProviders.from(app.activity).get(UserManager.class).syncFriends();
            // The link carries a tracking parameter; next then moves the test into the activity it
            // started.
            app.open("artists/2?tracking=lineup");
            app.next();
            assertTrue(app.activity instanceof ArtistDetailActivity);
            assertTrue(app.texts().contains("Mira Vos"));
            assertTrue(app.until(() -> ((ImageView) app.activity.findViewById(R.id.img_artist)).getDrawable() != null));
            WebView bio = app.activity.findViewById(R.id.webViewBiography);
            // The biography is loaded as HTML data with a base URL, read back through the
            // WebView's shadow.
            assertTrue(shadowOf(bio).getLastLoadDataWithBaseURL().data.contains("Singer-songwriter."));

            // performances by start time, each with its stage and time
            ViewGroup performances = app.activity.findViewById(R.id.performanceItemsContainer);
            // Performances are listed by start time, so River Tent comes before Main Stage.
            assertEquals("[River Tent, Main Stage]", RunningApp.texts(performances, R.id.txtStage).toString());
            // The first performance's time is shown in 12-hour form.
            assertTrue(RunningApp.texts(performances, R.id.txtDate).get(0).contains("06:00 PM"));

            // the music player's artist widget with the artist's track, the friends who like it
            assertTrue(app.until(() -> RunningApp.texts(app.activity.findViewById(R.id.spotify_widget), R.id.txt_song).contains("Paper Boats")));
            // This empty loop drains the service intents already queued, so the next one found
            // comes from the play click.
            while (shadowOf(app.activity.getApplication()).getNextStartedService() != null) { }
            app.activity.findViewById(R.id.spotify_widget).findViewById(R.id.btn_play).performClick();
            Intent[] play = {null};
            // Each poll consumes one started service intent, and intents without
            // MusicPlayerCommands data are skipped, so play[0] ends on the play command.
            assertTrue(app.until(() -> (play[0] = shadowOf(app.activity.getApplication()).getNextStartedService()) != null
                    && MusicPlayerCommands.getData(play[0]) != null));
            // The command's first data item is the artist's track.
            assertEquals("Paper Boats", MusicPlayerCommands.getData(play[0])[0].title);
            assertTrue(app.until(() -> app.activity.findViewById(R.id.img_friend1).isShown()));

            ViewGroup social = app.activity.findViewById(R.id.social_container);
            // Two links give two children, the website first and Instagram second.
            assertEquals(2, social.getChildCount());
            social.getChildAt(0).performClick();
            Intent website = shadowOf(app.activity).getNextStartedActivity();
            // The website value, stored without a scheme, opens as an http URL.
            assertEquals("http://miravos.example", website.getDataString());
            social.getChildAt(1).performClick();
            Intent instagram = shadowOf(app.activity).getNextStartedActivity();
            // The Instagram link targets the Instagram app's package with a _u/ path on the user
            // name.
            assertEquals("com.instagram.android", instagram.getPackage());
            assertEquals("http://instagram.com/_u/miravos", instagram.getDataString());
        }
    }
}
