/*
 * Checks that an artist removed from recommendations is not added back by a later source. Artist 1
 * is removed after the first add, so the second add of 1, 2 and 3 must leave only 2 and 3, in that
 * order. Only a plain Application runs, and the provider is created directly through onCreate.
 */
package com.briterio.user.model.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendationsProviderTest {

    @Test
    public void dismissedArtistIsNotRecommendedAgain() {
        RecommendationsProvider provider = new RecommendationsProvider();
        provider.onCreate(RuntimeEnvironment.getApplication());

        provider.addArtistIds(Arrays.asList(1, 2), "facebook");
        provider.remove(1);
        provider.addArtistIds(Arrays.asList(1, 2, 3), "spotify_suggestions", "The Band");

        List<Triplet<String, String, String>> ids = provider.getArtistIds();
        assertEquals(2, ids.size());
        assertEquals("2", ids.get(0).first);
        // Artist 2 was already recommended, yet it now carries the second add's source.
        assertEquals("spotify_suggestions", ids.get(0).second);
        assertEquals("3", ids.get(1).first);
        assertEquals("The Band", ids.get(1).third);
    }
}
