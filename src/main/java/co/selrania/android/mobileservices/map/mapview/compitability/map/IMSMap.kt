/*
 * Declares the map operations that work the same on Google Maps and Huawei Maps, so callers depend
 * on one type instead of either SDK. MSMap implements it by delegating every member to a backend
 * client chosen in MSMap.create. Callers register listeners and add map objects through these
 * methods. The listener and callback types, and MapType, are nested in MSMap.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.map

import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.IMSPolygon
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.IMSPolygonOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.IMSPolylineOptions
import co.selrania.android.mobileservices.map.mapview.compitability.projection.IMSProjection
import co.selrania.android.mobileservices.map.mapview.compitability.style.MSMapStyleOptions
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.IMSUiSettings
import com.google.android.gms.maps.GoogleMap
import com.huawei.hms.maps.HuaweiMap

interface IMSMap {

    fun setOnMapLoadedCallback(listener: MSMap.OnMapLoadedCallback)
    fun setOnMarkerClickListener(listener: MSMap.OnMarkerClickListener)
    /**
     * Returns an IMSMarker handle; marker listeners and the info window adapter receive IMSMarker
     * values too.
     */
    fun addMarker(marker: IMSMarkerOptions): IMSMarker
    fun setOnCameraMoveListener(listener: MSMap.OnCameraMoveListener)
    fun setOnMapClickListener(listener: MSMap.OnMapClickListener)
    fun setInfoWindowAdapter(infoWindowAdapter: MSMap.InfoWindowAdapter)
    fun addPolygon(options: IMSPolygonOptions): IMSPolygon
    fun setOnPolylineClickListener(listener: MSMap.OnPolylineClickListener)
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)

    val cameraPosition: MSCameraPosition
    fun setOnMarkerDragListener(listener: MSMap.OnMarkerDragListener)
    fun stopAnimation()
    fun setOnInfoWindowClickListener(listener: MSMap.OnInfoWindowClickListener)
    fun clear()
    var isMyLocationEnabled: Boolean
    /**
     * Sets a lower limit for zoom, while the read-only minZoomLevel and maxZoomLevel properties
     * below report the map's own limits.
     */
    fun setMinZoomPreference(minZoom: Float)
    val maxZoomLevel: Float
    val minZoomLevel: Float
    fun addGroundOverlay(groundOverlay: IMSGroundOverlayOptions)
    fun setOnCameraIdleListener(listener: MSMap.OnCameraIdleListener)
    val uiSettings: IMSUiSettings
    val projection: IMSProjection
    /**
     * Unlike addMarker and addPolygon, this returns nothing, so the added line has no handle
     * through this interface.
     */
    fun addPolyline(options: IMSPolylineOptions)
    fun setMaxZoomPreference(maxZoom: Float)
    fun setMapStyle(mapStyle: MSMapStyleOptions): Boolean
    /**
     * Read and written as MSMap.MapType, whose asGMS and asHMS hold each SDK's integer code;
     * fromGMS and fromHMS map unknown codes to MAP_TYPE_NONE.
     */
    var mapType: MSMap.MapType

    fun setLatLngBoundsForCameraTarget(bounds: MSLatLngBounds)

    /**
     * Both SDK map properties are non-null members, so every implementation must supply both.
     */
    val hmsMap: HuaweiMap
    val gmsMap: GoogleMap

    fun moveCamera(cameraUpdate: MSCameraUpdate)
    /**
     * The callback's onFinish or onCancel reports how the animation ended; the overload below
     * takes no callback.
     */
    fun animateCamera(cameraUpdate: MSCameraUpdate, cancelableCallback: MSMap.CancelableCallback)
    fun animateCamera(cameraUpdate: MSCameraUpdate)
}
