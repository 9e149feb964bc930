package com.briterio.base.tabs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
    public void startSyncsAndShowsTheEditionsMenuAsTabsWithMore() throws Exception {
        FestivalServer server = AppRun.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            List<String> texts = null;
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                texts = Screen.texts(activity.getWindow().getDecorView());
                if (texts.contains("More")) break;
            }
            assertTrue(String.valueOf(texts), texts.containsAll(java.util.Arrays.asList("Line-up", "Map", "Info", "Tickets", "More")));
        } finally {
            server.stop();
        }
    }
}
