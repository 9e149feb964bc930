/*
 * Robolectric tests of the map wrapper layer on the HMS host. setUp installs HMS Core, inits
 * MSCore, lays out a 1000 by 1000 MSMapView, creates it and waits for its map. The tests drive
 * IMSMap with camera updates, markers, polygons, padding and camera bounds, and check the results
 * through the projection, taps dispatched to the view and the camera position. The last test
 * checks that MSMapFragment keeps its camera when its activity is recreated.
 */
package co.selrania.android.mobileservices.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import co.selrania.android.mobileservices.MSCoreTest;
import co.selrania.android.mobileservices.core.MSCore;
import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition;
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds;
import co.selrania.android.mobileservices.map.mapview.compitability.map.IMSMap;
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap;
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker;
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.MSMarkerOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.IMSPolygon;
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions;
import co.selrania.android.mobileservices.map.mapview.fragment.MSMapFragment;
import co.selrania.android.mobileservices.map.mapview.view.MSMapView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The map layer on the host this machine selects once HMS Core is present (the Map Kit stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSMapLayerTest {
    /**
     * STAGE lies inside SITE: latitude 51.05 is between 51.0 and 51.1, and longitude 4.10 is
     * between 4.0 and 4.2.
     */
    private static final MSLatLng STAGE = new MSLatLng(51.05, 4.10);
    private static final MSLatLngBounds SITE = new MSLatLngBounds(new MSLatLng(51.0, 4.0), new MSLatLng(51.1, 4.2));

    private MSMapView view;
    private IMSMap map;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // HMS Core must be present before MSCore.init, so the view built next runs on the Huawei
        // host.
        MSCoreTest.installHmsCore(context);
        MSCore.init(context);
        view = new MSMapView(context);
        // A fixed 1000 by 1000 pixel size gives the screen coordinates the tests compare against,
        // such as the centre at 500.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        view.onCreate(null);
        // The map arrives through a callback; idling the main looper runs it, so map is set before
        // any test starts.
        view.getMapAsync(ready -> map = ready);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void markerClicksAreReportedUntilTheMarkerIsRemoved() {
        List<String> clicked = new ArrayList<>();
        List<MSLatLng> mapClicks = new ArrayList<>();
        map.setOnMarkerClickListener(marker -> clicked.add(marker.getTitle()));
        map.setOnMapClickListener(mapClicks::add);
        map.moveCamera(MSCameraUpdate.newLatLngZoom(STAGE, 16f));
        IMSMarker marker = map.addMarker(MSMarkerOptions.create().position(STAGE).title("Main stage"));

        // STAGE's screen point; the tap 10 pixels above it lands on the marker, which is reported
        // once by its title.
        Point at = map.getProjection().toScreenLocation(STAGE);
        tap(at.x, at.y - 10);
        assertEquals(Arrays.asList("Main stage"), clicked);

        // After removal, the same tap goes to the map click listener instead: clicked stays at one
        // entry, and the map click's latitude is within 0.001 of STAGE.
        marker.remove();
        tap(at.x, at.y - 10);
        assertEquals(1, clicked.size());
        assertEquals(STAGE.latitude, mapClicks.get(0).latitude, 0.001);
    }

    @Test
    public void cameraStaysInsideTheSiteAndAboveTheMinimumZoom() {
        // The requested target 52.0, 5.0 lies north and east of SITE, so it is clamped to the
        // northeast corner 51.1, 4.2, and zoom 5 is raised to the minimum of 13.
        map.setLatLngBoundsForCameraTarget(SITE);
        map.setMinZoomPreference(13f);
        map.moveCamera(MSCameraUpdate.newLatLngZoom(new MSLatLng(52.0, 5.0), 5f));

        MSCameraPosition camera = map.getCameraPosition();
        assertEquals(51.1, camera.getTarget().latitude, 1e-9);
        assertEquals(4.2, camera.getTarget().longitude, 1e-9);
        assertEquals(13f, camera.getZoom(), 0f);
    }

    @Test
    public void animatingToTheSiteBoundsFitsThemInTheViewWhenTheAnimationEnds() {
        boolean[] finished = new boolean[1];
        // 20 pixels of padding around the bounds; onFinish does not run during the call, only
        // after the main looper is idled.
        map.animateCamera(MSCameraUpdate.newLatLngBounds(SITE, 20), new MSMap.CancelableCallback() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        assertFalse(finished[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(finished[0]);
        Point southwest = map.getProjection().toScreenLocation(SITE.getSouthwest());
        Point northeast = map.getProjection().toScreenLocation(SITE.getNortheast());
        // Both corners fall inside the 20-pixel inset of the 1000-pixel view, x and y between 20
        // and 980; screen y grows southward, so the northeast corner has the smaller y.
        assertTrue(southwest.x >= 20 && northeast.x <= 980 && northeast.y >= 20 && southwest.y <= 980);
        // The fit fills at least one dimension: the site spans at least 480 pixels across or down,
        // half of the 960 pixels left by the padding.
        assertTrue(northeast.x - southwest.x >= 480 || southwest.y - northeast.y >= 480);
    }

    @Test
    public void paddingMovesTheCameraTargetToTheCentreOfTheFreeArea() {
        map.moveCamera(MSCameraUpdate.newLatLngZoom(STAGE, 15f));
        // Top padding of 200 leaves a free area from y 200 to 1000, whose centre is (500, 600);
        // that is where the camera target STAGE projects.
        map.setPadding(0, 200, 0, 0);
        // The map type is read back after setting, with no camera change in between.
        map.setMapType(MSMap.MapType.MAP_TYPE_NONE);

        Point target = map.getProjection().toScreenLocation(STAGE);
        assertEquals(500, target.x);
        assertEquals(600, target.y);
        assertEquals(MSMap.MapType.MAP_TYPE_NONE, map.getMapType());
    }

    @Test
    public void polygonKeepsItsOutline() {
        List<MSLatLng> outline = Arrays.asList(new MSLatLng(51.0, 4.0), new MSLatLng(51.1, 4.0), new MSLatLng(51.1, 4.2));
        IMSPolygon polygon = map.addPolygon(MSPolygonOptions.create().addAll(outline.toArray(new MSLatLng[0])));

        // The polygon returns its outline with the same points in the same order.
        assertEquals(outline, polygon.getPoints());
    }

    @Test
    public void theMapFragmentKeepsItsCameraWhenItsScreenIsRecreated() {
        // setup() brings the activity to resumed, and commitNow attaches the fragment at once, so
        // it can be found by its tag right away.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MSMapFragment.newInstance(), "map").commitNow();
        IMSMap[] shown = new IMSMap[1];
        ((MSMapFragment) screen.get().getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(ready -> shown[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is moved on the first fragment's map, before the screen is recreated.
        shown[0].moveCamera(MSCameraUpdate.newLatLngZoom(STAGE, 16f));

        // After recreation, shown is cleared so the assertion can only pass with the map handed
        // over by the fragment found again by tag.
        screen.recreate();
        shown[0] = null;
        ((MSMapFragment) screen.get().getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(ready -> shown[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STAGE, shown[0].getCameraPosition().getTarget());
        assertEquals(16f, shown[0].getCameraPosition().getZoom(), 0f);
    }

    /**
     * A down event and an up event at the same point, sharing a down time and 50 ms apart, make up
     * one tap.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
