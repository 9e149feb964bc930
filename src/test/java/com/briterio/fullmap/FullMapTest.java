/*
 * Checks that the app's full map draws its places, keeps the camera inside the site and opens POI
 * panels. It does this on the RunningApp.OnHuawei host, driving the map's HuaweiMap from outside.
 * map finds the shown MapView and waits for its map. tap centres the camera on a place, projects
 * that place to pixels and sends a down/up pair to the view. drawn counts the map's private shape
 * lists by reflection. In the first test the steps depend on each other: the body swipe needs the
 * panel opened by the marker tap, and the closing tap needs that panel still open.
 */
package com.briterio.fullmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briterio.start.RunningApp;
import com.google.gson.JsonParser;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The full map and POI links, on the Huawei host (its map kit runs here; Google's map view never
 * hands over its map under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RunningApp.OnHuawei.class)
public class FullMapTest {

    /**
     * getMapAsync hands the map to a callback, so it is caught in a one-element array; app.until
     * keeps the app running until the callback has filled it.
     */
    static HuaweiMap map(RunningApp app) throws InterruptedException {
        MapView view = find(app.root());
        HuaweiMap[] map = new HuaweiMap[1];
        view.getMapAsync(m -> map[0] = m);
        app.until(() -> map[0] != null);
        return map[0];
    }

    /**
     * Depth-first search that returns the first MapView that isShown, so a map view in a hidden
     * part of the tree is skipped; it returns null when there is none.
     */
    private static MapView find(View view) {
        if (view instanceof MapView && view.isShown()) return (MapView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The result depends on the camera at the moment of the call, so it must be taken after any
     * moveCamera.
     */
    private static Point at(HuaweiMap map, double lat, double lng) {
        return map.getProjection().toScreenLocation(new LatLng(lat, lng));
    }

    /** Taps the map where the given place is, the camera over it first. */
    static void tap(RunningApp app, HuaweiMap map, double lat, double lng) throws InterruptedException {
        // Zoom 19 puts the place at the centre with nearby shapes far apart in pixels, so the
        // projected point hits only the shape meant; the projection is read only after this move.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 19));
        Point p = at(map, lat, lng);
        // Both events carry down time t and the up follows 50 ms later, a short press at the same
        // pixel.
        long t = SystemClock.uptimeMillis();
        MapView view = find(app.root());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Lets the app react to the tap, for example opening or closing the POI panel, before the
        // caller asserts.
        app.settle(600);
    }

    /** How many shapes of a kind (markers, polygons, groundOverlays) the app put on the map. */
    private static int drawn(HuaweiMap map, String kind) throws ReflectiveOperationException {
        // The field name is the kind itself, so a kind the map class lacks throws
        // NoSuchFieldException.
        java.lang.reflect.Field shapes = HuaweiMap.class.getDeclaredField(kind);
        shapes.setAccessible(true);
        return ((java.util.List<?>) shapes.get(map)).size();
    }

    @Test
    public void mapDrawsTheCategoriesFitsTheSiteAndOpensPoiPanels() throws Exception {
        try (RunningApp app = RunningApp.start(0, data -> {
            // The change is made before the app starts, so its first sync already gives POI 5 an
            // overlay_image and two corner coordinates; that is the one place drawn as a ground
            // overlay.
            data.change("pois", "5", "overlay_image", JsonParser.parseString("{\"640\": \"{base}/images/map.png\"}"));
            data.change("pois", "5", "coordinates", JsonParser.parseString(
                    "[{\"lat\": 51.2097, \"lng\": 4.3935}, {\"lat\": 51.2093, \"lng\": 4.3945}]"));
        })) {
            app.click("Map");
            HuaweiMap map = map(app);
            // Leaves time for the app to add its shapes and fit the camera once the map is ready.
            app.settle(1500);
            // stages as polygons with markers, other places as markers, the overlay place as ground overlay
            assertEquals(3, drawn(map, "polygons"));
            assertEquals(4, drawn(map, "markers"));
            assertEquals(1, drawn(map, "groundOverlays"));
            // fitted to the site's bounding box, and held inside it
            LatLng target = map.getCameraPosition().target;
            // The fitted target must fall strictly inside latitude 51.208 to 51.2125 and longitude
            // 4.39 to 4.3985.
            assertTrue(target.latitude > 51.208 && target.latitude < 51.2125 && target.longitude > 4.39 && target.longitude < 4.3985);
            assertTrue(map.getCameraPosition().zoom >= 13);
            // The point 50, 3 lies south-west of the site; the camera ends exactly on the corner
            // 51.208, 4.39, which shows that camera moves are held inside the box.
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(50, 3)));
            assertEquals(51.208, map.getCameraPosition().target.latitude, 1e-9);
            assertEquals(4.39, map.getCameraPosition().target.longitude, 1e-9);

            // a marker opens its POI's panel: name, near text, icon, favourite button
            tap(app, map, 51.2089, 4.395);
            assertTrue(app.texts().containsAll(java.util.Arrays.asList("River Tent", "By the river")));
            assertNotNull(((ImageView) app.activity.findViewById(R.id.img_poi)).getDrawable());
            assertTrue(app.activity.findViewById(R.id.btn_favorite).isShown());

            // swiping up shows its body
            View body = app.activity.findViewById(R.id.bodyScrollView);
            // A drag from y 150 up to y 50 within 20 ms on the body, the gesture that expands the
            // panel.
            long t = SystemClock.uptimeMillis();
            body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
            body.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
            body.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 50, 0));
            app.settle(500);
            // The expanded panel's container takes the full height.
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, app.activity.findViewById(R.id.poi_container).getLayoutParams().height);
            assertTrue(app.activity.findViewById(R.id.webviewDetail).isShown());

            // tapping the map away from any POI closes it
            tap(app, map, 51.2120, 4.3980);
            assertEquals(View.GONE, app.activity.findViewById(R.id.poi_container).getVisibility());

            // a stage's polygon is clickable
            tap(app, map, 51.21035, 4.39175);
            assertTrue(app.texts().containsAll(java.util.Arrays.asList("Main Stage", "North field")));
        }
    }

    @Test
    public void aPoiLinkOpensTheMapOnThatPoi() throws Exception {
        try (RunningApp app = RunningApp.start()) {
            // The link names POI 3; its panel must open and the camera must be within 1e-4 of
            // 51.211, 4.3968.
            app.open("dynamicmap/poi/3");
            HuaweiMap map = map(app);
            app.settle(1500);
            assertTrue(app.texts().containsAll(java.util.Arrays.asList("Forest Club", "In the woods")));
            assertEquals(51.211, map.getCameraPosition().target.latitude, 1e-4);
            assertEquals(4.3968, map.getCameraPosition().target.longitude, 1e-4);
        }
    }
}
