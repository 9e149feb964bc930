/*
 * Calls NavigationManager.getIntent directly without starting any activity. A pois link with an id
 * must yield a new-task intent for MainActivity that carries the link and the numeric id. A feed
 * link must yield null. Setting the plain Application in Config keeps the app's own application
 * class out of the test.
 */
package com.briterio.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.briterio.base.tabs.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The explore link as an intent: MainActivity, which shows the explore fragment for the link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationIntentTest {

    @Test
    public void aPoisLinkStartsMainActivityWithTheLinkAndTheId() {
        Uri link = Uri.parse("briterio://pois/4");
        Intent intent = new NavigationManager().getIntent(RuntimeEnvironment.getApplication(), link, null);

        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getData());
        // The last path segment arrives as an int extra. The default of -1 makes a missing extra
        // fail the check.
        assertEquals(4, intent.getIntExtra("id", -1));
        // Masking with the flag checks only that NEW_TASK is set, whatever other flags the intent
        // has.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // A feed link gets no intent from this manager: the result is null.
        assertNull(new NavigationManager().getIntent(RuntimeEnvironment.getApplication(), Uri.parse("briterio://feed"), null));
    }
}
