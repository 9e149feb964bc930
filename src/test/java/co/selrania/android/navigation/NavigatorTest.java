/*
 * Checks that the navigator maps URIs to annotated methods on a registered object. Path
 * placeholders are bound to method parameters, and a Request is passed when asked for. A route
 * method returns true when it handles the URI, and open reports that result. A URI with no
 * matching route gives false, and an interceptor can stop a call before it reaches its method.
 */
package co.selrania.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class NavigatorTest {
    private final Context context = org.robolectric.RuntimeEnvironment.getApplication();

    /**
     * Each method records what it opened, so the tests can see which route ran and with which
     * values.
     */
    static class Destination {
        String opened;

        /**
         * {id} and {tab} bind to the string parameters: artists/42/bio gives id 42 and tab bio.
         */
        @Route(url = "festival://artists/{id}/{tab}", name = "artist")
        boolean artist(String id, String tab) {
            opened = "artist " + id + " " + tab;
            return true;
        }

        @Route(url = {"festival://lineup", "lineup/day/{day}"}, name = "lineup")
        boolean lineup(Request request, String day) {
            opened = "lineup " + day + " " + request.getQueryParam("stage");
            return true;
        }

        /**
         * The trailing * matches anything after map, so map/poi/7 reaches this method, and the
         * URI's path is /poi/7.
         */
        @Route(url = "festival://map*", name = "map")
        boolean map(Request request) {
            opened = "map " + request.getUri().getPath();
            return true;
        }
    }

    @Test
    public void routesUrisToTheirMethodsWithParameters() {
        Destination destination = new Destination();
        Navigator navigator = new Navigator();
        navigator.registerDestination(destination);

        assertTrue(navigator.open(context, Uri.parse("festival://artists/42/bio")));
        assertEquals("artist 42 bio", destination.opened);

        assertTrue(navigator.open(context, Uri.parse("festival://lineup/day/friday?stage=main")));
        assertEquals("lineup friday main", destination.opened);

        assertTrue(navigator.open(context, Uri.parse("festival://map/poi/7")));
        assertEquals("map /poi/7", destination.opened);

        assertFalse(navigator.open(context, Uri.parse("festival://tickets")));
        // Each URL counts as one endpoint: 1 for artist, 2 for lineup and 1 for map make 4.
        assertEquals(4, navigator.listEndpoints().size());
    }

    @Test
    public void interceptorCanDropACall() {
        Destination destination = new Destination();
        Navigator navigator = new Navigator();
        navigator.registerDestination(destination);
        // An interceptor that returns null drops the call, so open returns false and the route
        // method never runs.
        navigator.addCallInterceptor(option -> null);

        assertFalse(navigator.open(context, Uri.parse("festival://artists/42/bio")));
        assertEquals(null, destination.opened);
    }
}
