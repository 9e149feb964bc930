/*
 * Adapts a Google Maps MapView to IMSMapViewHelper by forwarding each lifecycle and ambient call
 * to the MapView method of the same name. getMapAsync wraps the returned map in MSMap before
 * handing it on. onCreateViewRoot lets views in fragment mode start themselves.
 */
package co.selrania.android.mobileservices.map.mapview.viewhelper.clients

import android.os.Bundle
import android.view.View

import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap
import co.selrania.android.mobileservices.map.mapview.view.MSMapView
import co.selrania.android.mobileservices.map.mapview.viewhelper.IMSMapViewHelper

import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer

class GMSMapViewHelper(
    private val gmsMapView: MapView,
    private val mapViewMode: MSMapView.MSMapViewMode = MSMapView.MSMapViewMode.DEFAULT_MODE
) : IMSMapViewHelper {

    override fun getView(): View {
        // Returns the top of the hierarchy that the map view sits in, or the map view itself while
        // it has no parent.
        return gmsMapView.rootView
    }

    override fun onCreate(mapViewSavedInstanceState: Bundle?) {
        gmsMapView.onCreate(mapViewSavedInstanceState)
    }

    override fun onStart() {
        gmsMapView.onStart()
    }

    override fun onResume() {
        gmsMapView.onResume()
    }

    override fun onPause() {
        gmsMapView.onPause()
    }

    override fun onStop() {
        gmsMapView.onStop()
    }

    override fun onDestroy() {
        gmsMapView.onDestroy()
    }

    override fun onLowMemory() {
        gmsMapView.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // outState must not be null here, because the !! turns a null into a NullPointerException.
        gmsMapView.onSaveInstanceState(outState!!)
    }

    override fun getMapAsync(onResult: MSMap.OnMapReadyCallback) {
        gmsMapView.getMapAsync { map ->
            onResult.onMapReady(MSMap.create(map))
        }
    }

    override fun onCreateViewRoot(mapViewSavedInstanceState: Bundle?) {
        // Only FRAGMENT mode does anything: it runs onCreate and then onResume, in that order, and
        // then initializes the Maps SDK. Any other mode returns without touching the view.
        if (mapViewMode == MSMapView.MSMapViewMode.FRAGMENT) {
            gmsMapView.onCreate(mapViewSavedInstanceState)
            gmsMapView.onResume()
            try {
                MapsInitializer.initialize(gmsMapView.context.applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onEnterAmbient(ambientDetails: Bundle) {
        gmsMapView.onEnterAmbient(ambientDetails)
    }

    override fun onExitAmbient() {
        gmsMapView.onExitAmbient()
    }
}
