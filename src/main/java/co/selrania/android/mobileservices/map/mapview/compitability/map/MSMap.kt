package co.selrania.android.mobileservices.map.mapview.compitability.map

import android.view.View
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.map.clients.GMSMapClient
import co.selrania.android.mobileservices.map.mapview.compitability.map.clients.HMSMapClient
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.MSPolylineOptions
import com.google.android.gms.maps.GoogleMap
import com.huawei.hms.maps.HuaweiMap
import kotlin.jvm.JvmStatic

/**
 * Every IMSMap member is forwarded to the wrapped client through Kotlin delegation, so this class
 * adds only construction, toString and the shared callback and enum types.
 */
class MSMap private constructor(client: IMSMap) : IMSMap by client {

    companion object {

        const val SERVICE_NAME = "Map"

        @JvmStatic
        fun create(googleMap: GoogleMap): IMSMap = MSMap(GMSMapClient(googleMap))

        @JvmStatic
        fun create(huaweiMap: HuaweiMap): IMSMap = MSMap(HMSMapClient(huaweiMap))

        /**
         * Extension form of create, so provider code can write googleMap.asMS().
         */
        @JvmStatic
        fun GoogleMap.asMS(): IMSMap = create(this)

        @JvmStatic
        fun HuaweiMap.asMS(): IMSMap = create(this)
    }

    /**
     * Reports the host mode from MSCore at call time, not the provider the wrapped client was
     * built with.
     */
    override fun toString() = "Map on [" + MSCore.getServicesHostMode().localizedName + "]"

    // region Callbacks

    interface OnMapClickListener {
        /**
         * Called when the user clicks on the map.
         */
        fun onMapClick(latLng: MSLatLng?)
    }

    interface OnMarkerClickListener {

        /**
         * Called when the user clicks on a marker.
         * @param marker the marker that was clicked.
         * @return `true` if the listener has consumed the event (i.e., the default
         * behavior should not occur); `false` otherwise (i.e., the default behavior should
         * occur). The default behavior is for the camera to move to the marker and an info
         * window to appear.
         */
        fun onMarkerClick(marker: IMSMarker?): Boolean
    }

    interface OnMarkerDragListener {

        /**
         * This method is called continuously while the marker is being dragged.
         * @param marker the marker that was being dragged.
         */
        fun onMarkerDrag(marker: IMSMarker?)

        /**
         * This method is called once the marker is dropped
         * @param marker the dropped marker
         */
        fun onMarkerDragEnd(marker: IMSMarker?)

        /**
         * This method is called once drag of a marker has started
         * @param marker the dragged marker
         */
        fun onMarkerDragStart(marker: IMSMarker?)
    }

    interface OnMapReadyCallback {

        /**
         * The map has been instantiated and is now ready for use.
         */
        fun onMapReady(map: IMSMap)
    }

    interface CancelableCallback {
        /**
         * This method is called when the camera animation finishes.
         */
        fun onFinish()

        /**
         * This method is called when the camera animation is cancelled.
         */
        fun onCancel()
    }

    interface OnCameraIdleListener {

        /**
         * Called when camera movement has ended, there are no pending animations and the user has
         * stopped interacting with the map.
         */
        fun onCameraIdle()
    }

    interface OnCameraMoveListener {

        /**
         * Called repeatedly while the camera is moving--while the user is making a pinch or
         * rotate gesture, or the camera is animating due to one of the camera.animateCamera()
         * methods.
         */
        fun onCameraMove()
    }

    interface InfoWindowAdapter {

        /**
         * Provides a view that will be used for the markers info window. Return null for the
         * default rendering.
         */
        fun getInfoWindow(marker: IMSMarker?): View?

        /**
         * Provides a view that will be used for the content in the markers info window, or null
         * to use the default content.
         */
        fun getInfoContents(marker: IMSMarker?): View?
    }

    interface OnInfoWindowClickListener {

        /**
         * Called when the user clicks on an info window.
         */
        fun onInfoWindowClick(marker: IMSMarker?)
    }

    interface OnPolylineClickListener {
        /**
         * Called when the user clicks on a polyline.
         */

        fun onPolylineClick(options: MSPolylineOptions?)
    }

    interface OnMapLoadedCallback {

        /**
         * Called when the map has completed rendering.
         */
        fun onMapLoaded()
    }

    // endregion Callbacks

    /**
     * `MapType` is a type of map, with its matching Google Maps and Huawei Maps type values.
     * Unknown values are mapped to `MAP_TYPE_NONE`.
     */
    enum class MapType {
        /**
         * asGMS reuses the Google Maps constants. asHMS is written as plain numbers and has to
         * keep matching the Huawei map type values. A mismatch would make fromHMS return the wrong
         * type or fall back to MAP_TYPE_NONE.
         */
        MAP_TYPE_NONE {
            override val asGMS = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE
            override val asHMS = 0
        },
        MAP_TYPE_HYBRID {
            override val asGMS = com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID
            override val asHMS = 4
        },
        MAP_TYPE_NORMAL {
            override val asGMS = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL
            override val asHMS = 1
        },
        MAP_TYPE_SATELLITE {
            override val asGMS = com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE
            override val asHMS = 2
        },
        MAP_TYPE_TERRAIN {
            override val asGMS = com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN
            override val asHMS = 3
        };

        abstract val asGMS: Int
        abstract val asHMS: Int

        companion object {

            /**
             * Any provider value with no matching entry becomes MAP_TYPE_NONE rather than
             * throwing. For example, fromHMS(99) returns MAP_TYPE_NONE.
             */
            private val FALLBACK_TYPE = MAP_TYPE_NONE

            @JvmStatic @JvmName("fromGMS")
            fun fromGMS(gmsMapType: Int) = values().find { it.asGMS == gmsMapType } ?: FALLBACK_TYPE

            @JvmStatic @JvmName("fromHMS")
            fun fromHMS(hmsMapType: Int) = values().find { it.asHMS == hmsMapType } ?: FALLBACK_TYPE
        }
    }
}
