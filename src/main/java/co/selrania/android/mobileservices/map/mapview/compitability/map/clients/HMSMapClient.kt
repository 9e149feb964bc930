/*
 * Adapts a HuaweiMap to the IMSMap interface so callers can drive a map without knowing which
 * service host backs it. Each call is forwarded to the wrapped hmsMap. Arguments are unwrapped
 * through their hms-prefixed or asHMS/asHms accessors, and results come back through the MS
 * wrapper factories. Listener setters wrap the caller's listener in an anonymous Huawei listener
 * that converts Huawei markers and coordinates before calling it. The only state is hmsMap, so
 * nothing here depends on the order of calls.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.map.clients

import android.util.Log
import android.view.View

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.map.IMSMap
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.marker.MSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.IMSPolygon
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.MSPolygon
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.IMSPolygonOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.IMSPolylineOptions
import co.selrania.android.mobileservices.map.mapview.compitability.projection.IMSProjection
import co.selrania.android.mobileservices.map.mapview.compitability.projection.MSProjection
import co.selrania.android.mobileservices.map.mapview.compitability.style.MSMapStyleOptions
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.IMSUiSettings
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.MSUiSettings

import com.google.android.gms.maps.GoogleMap
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.Marker

/**
 * Clients that need the Google-side map get an exception here instead, so code holding an IMSMap
 * should read only the property that matches the active host.
 */
class HMSMapClient(override val hmsMap: HuaweiMap) : IMSMap {
    override val gmsMap: GoogleMap
        get() = throw MSUnknownServiceHostException("Map")

    /**
     * Built fresh from the Huawei camera position on every read, so the result is a snapshot and
     * does not follow later camera moves.
     */
    override val cameraPosition: MSCameraPosition
        get() = MSCameraPosition.create(hmsMap.cameraPosition)

    override val maxZoomLevel: Float
        get() = hmsMap.maxZoomLevel
    override val minZoomLevel: Float
        get() = hmsMap.minZoomLevel
    /**
     * Reads and writes go straight through to the Huawei map; this adapter caches nothing.
     */
    override var isMyLocationEnabled: Boolean
        get() = hmsMap.isMyLocationEnabled
        set(value) { hmsMap.isMyLocationEnabled = value }

    override val projection: IMSProjection
        get() = MSProjection.create(hmsMap.projection)

    override val uiSettings: IMSUiSettings
        get() = MSUiSettings.create(hmsMap.uiSettings)

    /**
     * Converted in both directions through MSMap.MapType, so a read after a write gives back
     * whatever fromHMS maps the stored Huawei value to.
     */
    override var mapType: MSMap.MapType
        get() = MSMap.MapType.fromHMS(hmsMap.mapType)
        set(value) {
            hmsMap.mapType = value.asHMS
        }

    override fun moveCamera(cameraUpdate: MSCameraUpdate) {
        hmsMap.moveCamera(cameraUpdate.hmsCameraUpdate)
    }

    override fun animateCamera(cameraUpdate: MSCameraUpdate) {
        hmsMap.animateCamera(cameraUpdate.hmsCameraUpdate)
    }

    /**
     * Bridges the caller's callback to Huawei's callback type, so exactly the Huawei map's finish
     * or cancel notification reaches the caller for this animation.
     */
    override fun animateCamera(cameraUpdate: MSCameraUpdate, cancelableCallback: MSMap.CancelableCallback) {
        val callback = object : HuaweiMap.CancelableCallback {
            override fun onFinish() {
                cancelableCallback.onFinish()
            }

            override fun onCancel() {
                cancelableCallback.onCancel()
            }
        }
        hmsMap.animateCamera(cameraUpdate.hmsCameraUpdate, callback)
    }

    /**
     * Each call builds a new bridging listener that delegates to the given one.
     */
    override fun setOnCameraIdleListener(listener: MSMap.OnCameraIdleListener) {
        hmsMap.setOnCameraIdleListener(object : HuaweiMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                listener.onCameraIdle()
            }
        })
    }

    override fun stopAnimation() {
        hmsMap.stopAnimation()
    }

    override fun addPolyline(options: IMSPolylineOptions) {
        hmsMap.addPolyline(options.hmsPolylineOptions)
    }

    override fun setOnPolylineClickListener(listener: MSMap.OnPolylineClickListener) {
        // NO-OP
    }

    /**
     * The Huawei polygon returned by the map is wrapped, so callers can change the shape after
     * adding it.
     */
    override fun addPolygon(options: IMSPolygonOptions): IMSPolygon {
        return MSPolygon.create(hmsMap.addPolygon(options.hmsPolygonOptions))
    }

    /**
     * The returned marker wraps the Huawei marker the map created from the unwrapped options.
     */
    override fun addMarker(marker: IMSMarkerOptions): IMSMarker {
        return MSMarker.create(hmsMap.addMarker(marker.hmsMarkerOptions))
    }

    override fun addGroundOverlay(groundOverlay: IMSGroundOverlayOptions) {
        hmsMap.addGroundOverlay(groundOverlay.hmsGroundOverlayOptions)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        hmsMap.setPadding(left, top, right, bottom)
    }

    /**
     * Returns false without touching the map when the options hold no Huawei style. Otherwise it
     * returns the Huawei map's own success result.
     */
    override fun setMapStyle(mapStyle: MSMapStyleOptions): Boolean {
        return if (mapStyle.hmsMapStyleOptions != null) {
            hmsMap.setMapStyle(mapStyle.hmsMapStyleOptions)
        } else {
            Log.d("Map", "Failed to load huawei map style config")
            false
        }
    }

    override fun setMaxZoomPreference(maxZoom: Float) {
        hmsMap.setMaxZoomPreference(maxZoom)
    }

    override fun setMinZoomPreference(minZoom: Float) {
        hmsMap.setMinZoomPreference(minZoom)
    }

    /**
     * The bounds are converted with asHms before being applied as the limit on where the camera
     * target may go.
     */
    override fun setLatLngBoundsForCameraTarget(bounds: MSLatLngBounds) {
        hmsMap.setLatLngBoundsForCameraTarget(bounds.asHms)
    }

    /**
     * Each click position arrives as a Huawei LatLng and is wrapped in an MSLatLng before the
     * caller sees it.
     */
    override fun setOnMapClickListener(listener: MSMap.OnMapClickListener) {
        hmsMap.setOnMapClickListener(object : HuaweiMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                listener.onMapClick(MSLatLng.create(latLng))
            }
        })
    }

    override fun setOnCameraMoveListener(listener: MSMap.OnCameraMoveListener) {
        hmsMap.setOnCameraMoveListener(object : HuaweiMap.OnCameraMoveListener {
            override fun onCameraMove() {
                listener.onCameraMove()
            }
        })
    }

    /**
     * Only the clicked Huawei marker is wrapped for the caller; the info window view is not passed
     * on.
     */
    override fun setOnInfoWindowClickListener(listener: MSMap.OnInfoWindowClickListener) {
        hmsMap.setOnInfoWindowClickListener(object : HuaweiMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                listener.onInfoWindowClick(MSMarker.create(marker))
            }
        })
    }

    /**
     * The caller's boolean is handed back unchanged to the Huawei map, which uses it to decide
     * whether the click was consumed.
     */
    override fun setOnMarkerClickListener(listener: MSMap.OnMarkerClickListener) {
        hmsMap.setOnMarkerClickListener(object : HuaweiMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                return listener.onMarkerClick(MSMarker.create(marker))
            }
        })
    }

    /**
     * All three drag phases share one bridging object. A phase that arrives with a null marker is
     * dropped, so the caller's listener is only ever given a non-null wrapped marker.
     */
    override fun setOnMarkerDragListener(listener: MSMap.OnMarkerDragListener) {
        hmsMap.setOnMarkerDragListener(object : HuaweiMap.OnMarkerDragListener {
            override fun onMarkerDragEnd(marker: Marker?) {
                if (marker == null) return
                listener.onMarkerDragEnd(MSMarker.create(marker))
            }

            override fun onMarkerDragStart(marker: Marker?) {
                if (marker == null) return
                listener.onMarkerDragStart(MSMarker.create(marker))
            }

            override fun onMarkerDrag(marker: Marker?) {
                if (marker == null) return
                listener.onMarkerDrag(MSMarker.create(marker))
            }

        })
    }

    /**
     * When the marker is null, null is returned to the map without consulting the caller's
     * adapter. Otherwise the adapter's view, which may itself be null, is passed back as is.
     */
    override fun setInfoWindowAdapter(infoWindowAdapter: MSMap.InfoWindowAdapter) {
        hmsMap.setInfoWindowAdapter(object : HuaweiMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker?): View? {
                if (marker == null) return null
                return infoWindowAdapter.getInfoContents(MSMarker.create(marker))
            }

            override fun getInfoWindow(marker: Marker?): View? {
                if (marker == null) return null
                return infoWindowAdapter.getInfoWindow(MSMarker.create(marker))
            }

        })
    }

    /**
     * Bridges the one-time load notification with no arguments to convert.
     */
    override fun setOnMapLoadedCallback(listener: MSMap.OnMapLoadedCallback) {
        hmsMap.setOnMapLoadedCallback(object : HuaweiMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                listener.onMapLoaded()
            }
        })
    }

    /**
     * Removes the overlays from the Huawei map. Wrappers handed out earlier by addMarker or
     * addPolygon still refer to the removed objects.
     */
    override fun clear() {
        hmsMap.clear()
    }
}
