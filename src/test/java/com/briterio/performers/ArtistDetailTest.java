package com.briterio.performers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.briterio.performers.presentation.ArtistDetailActivity;
import com.briterio.start.RunningApp;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "artist detail": name, image, biography, performances with stage and time, social links opening their targets. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    @Test
    public void artistPageShowsTheArtistAndOpensItsLinks() throws Exception {
        try (RunningApp app = RunningApp.start(0, data -> data.change("artists", "2", "links",
                JsonParser.parseString("{\"website\": \"miravos.example\", \"instagram_user\": \"miravos\"}")))) {
            app.open("artists/2?tracking=lineup");
            app.next();
            assertTrue(app.activity instanceof ArtistDetailActivity);
            assertTrue(app.texts().contains("Mira Vos"));
            assertTrue(app.until(() -> ((ImageView) app.activity.findViewById(R.id.img_artist)).getDrawable() != null));
            WebView bio = app.activity.findViewById(R.id.webViewBiography);
            assertTrue(shadowOf(bio).getLastLoadDataWithBaseURL().data.contains("Singer-songwriter."));

            // performances by start time, each with its stage and time
            ViewGroup performances = app.activity.findViewById(R.id.performanceItemsContainer);
            assertEquals("[River Tent, Main Stage]", RunningApp.texts(performances, R.id.txtStage).toString());
            assertTrue(RunningApp.texts(performances, R.id.txtDate).get(0).contains("06:00 PM"));

            ViewGroup social = app.activity.findViewById(R.id.social_container);
            assertEquals(2, social.getChildCount());
            social.getChildAt(0).performClick();
            Intent website = shadowOf(app.activity).getNextStartedActivity();
            assertEquals("http://miravos.example", website.getDataString());
            social.getChildAt(1).performClick();
            Intent instagram = shadowOf(app.activity).getNextStartedActivity();
            assertEquals("com.instagram.android", instagram.getPackage());
            assertEquals("http://instagram.com/_u/miravos", instagram.getDataString());
        }
    }
}
