package com.briterio.base.tabs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briterio.base.R;

import com.briterio.start.AppRun;
import com.briterio.start.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.festival.FestivalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSyncsAndShowsTheEditionsMenuAsTabsWithIconsAndMore() throws Exception {
        FestivalServer server = AppRun.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            List<String> texts = null;
            // The loop's update step sleeps 100 ms, so the clock is checked between rounds and the
            // wait lasts at most about a minute plus one round.
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                texts = Screen.texts(activity.getWindow().getDecorView());
                if (texts.contains("More")) break;
            }
            // On failure the message lists the last texts seen.
            assertTrue(String.valueOf(texts), texts.containsAll(java.util.Arrays.asList("Line-up", "Map", "Info", "Tickets", "More")));
            ViewGroup tabs = activity.findViewById(R.id.bottom_tabs);
            // Every child of bottom_tabs, More included, must hold a drawable in its imgIcon view.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                assertNotNull("tab " + i, ((ImageView) tabs.getChildAt(i).findViewById(R.id.imgIcon)).getDrawable());
            }
        } finally {
            server.stop();
        }
    }
}
