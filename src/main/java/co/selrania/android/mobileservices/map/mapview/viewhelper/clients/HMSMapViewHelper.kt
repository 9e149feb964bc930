/*
 * Adapts a Huawei HMS MapView to IMSMapViewHelper in the same way as the Google adapter. Each
 * lifecycle and ambient call goes to the MapView method of the same name, getMapAsync wraps the
 * map in MSMap, and onCreateViewRoot starts views itself in FRAGMENT mode.
 */
package co.selrania.android.mobileservices.map.mapview.viewhelper.clients

import android.os.Bundle
import android.view.View

import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap
import co.selrania.android.mobileservices.map.mapview.view.MSMapView
import co.selrania.android.mobileservices.map.mapview.viewhelper.IMSMapViewHelper

import com.huawei.hms.maps.MapView
import com.huawei.hms.maps.MapsInitializer

class HMSMapViewHelper(
    private val hmsMapView: MapView,
    private val mapViewMode: MSMapView.MSMapViewMode = MSMapView.MSMapViewMode.DEFAULT_MODE
) : IMSMapViewHelper {

    override fun getView(): View {
        // Returns the root of the view hierarchy that contains the map view, or the map view
        // itself if it is detached.
        return hmsMapView.rootView
    }

    override fun onCreate(mapViewSavedInstanceState: Bundle?) {
        hmsMapView.onCreate(mapViewSavedInstanceState)
    }

    override fun onStart() {
        hmsMapView.onStart()
    }

    override fun onResume() {
        hmsMapView.onResume()
    }

    override fun onPause() {
        hmsMapView.onPause()
    }

    override fun onStop() {
        hmsMapView.onStop()
    }

    override fun onDestroy() {
        hmsMapView.onDestroy()
    }

    override fun onLowMemory() {
        hmsMapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // A null outState is passed straight through to the HMS view.
        hmsMapView.onSaveInstanceState(outState)
    }

    override fun getMapAsync(onResult: MSMap.OnMapReadyCallback) {
        hmsMapView.getMapAsync { map ->
            onResult.onMapReady(MSMap.create(map))
        }
    }

    override fun onCreateViewRoot(mapViewSavedInstanceState: Bundle?) {
        // In FRAGMENT mode the view is created, then resumed, then the HMS map SDK is initialized;
        // in any other mode nothing happens.
        if (mapViewMode == MSMapView.MSMapViewMode.FRAGMENT) {
            hmsMapView.onCreate(mapViewSavedInstanceState)
            hmsMapView.onResume()
            try {
                MapsInitializer.initialize(hmsMapView.context.applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onEnterAmbient(ambientDetails: Bundle) {
        hmsMapView.onEnterAmbient(ambientDetails)
    }

    override fun onExitAmbient() {
        hmsMapView.onExitAmbient()
    }
}
