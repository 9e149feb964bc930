/*
 * Calls Module.open directly with a parsed briterio link and checks the CoreFragment it returns
 * and that fragment's arguments. An id read back with the default -1 means that no POI id was put.
 * A host other than dynamicmap gives null, so that link is left to other modules.
 */
package com.briterio.fullmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.briterio.base.view.CoreFragment;
import com.briterio.fullmap.view.MapSelectorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the dynamicmap links open: the map selector, with the POI to focus on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleLinkTest {

    private CoreFragment open(String link) {
        // The third argument is null in every case here.
        return new Module().open(RuntimeEnvironment.getApplication(), Uri.parse(link), null);
    }

    @Test
    public void aPoiLinkOpensTheMapWithThatPoi() {
        CoreFragment fragment = open("briterio://dynamicmap/poi/2");

        assertTrue(fragment instanceof MapSelectorFragment);
        // The number after poi/ arrives as an int argument "id".
        assertEquals(2, fragment.getArguments().getInt("id", -1));
    }

    @Test
    public void thePlainLinkOpensTheMapWithoutAPoiAndOtherHostsAreLeftToOtherModules() {
        assertEquals(-1, open("briterio://dynamicmap").getArguments().getInt("id", -1));
        // The staticmap host yields no fragment at all.
        assertNull(open("briterio://staticmap"));
    }

    @Test
    public void aPoiLinkWithoutANumberOpensTheMapWithoutAPoi() {
        // A non-numeric id gives the same arguments as the plain link, not an error.
        assertEquals(-1, open("briterio://dynamicmap/poi/abc").getArguments().getInt("id", -1));
    }

    @Test
    public void aFriendLinkOpensTheMapWithThatFriendsName() {
        // The part after friend/ is passed through as the string argument friend_name.
        assertEquals("Anna", open("briterio://dynamicmap/friend/Anna").getArguments().getString("friend_name"));
    }
}
