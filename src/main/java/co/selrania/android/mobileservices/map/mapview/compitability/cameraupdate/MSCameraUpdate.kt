/*
 * Wraps a map camera update for either Google Play services maps or Huawei HMS maps behind one
 * type. Each factory reads the services host mode from MSCore when it is called, builds the update
 * with that vendor's CameraUpdateFactory, and stores it in the matching field, leaving the other
 * null. Any other host mode throws MSUnknownServiceHostException. Code that applies the update
 * must read the field for the mode that was active when the instance was created, because the
 * other field is null.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.huawei.hms.maps.CameraUpdate as HmsCameraUpdate
import com.huawei.hms.maps.CameraUpdateFactory as HmsCameraUpdateFactory

class MSCameraUpdate
/**
 * The constructor is private, so instances come only from the factories below, and each factory
 * sets exactly one of these two nullable fields.
 */
private constructor(val gmsCameraUpdate: CameraUpdate? = null, val hmsCameraUpdate: HmsCameraUpdate? = null) {
    companion object {

        @JvmField
        val SERVICE_NAME = "Camera Update"

        @JvmStatic
        fun newCameraPosition(cameraPosition: MSCameraPosition): MSCameraUpdate {
            // The wrapped position is converted with getAsGms or getAsHms to match the branch, so
            // the vendor factory receives its own position type.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.getAsGms()))
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.newCameraPosition(cameraPosition.getAsHms()))
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        @JvmStatic
        fun newLatLng(value: MSLatLng): MSCameraUpdate {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.newLatLng(value.getAsGms()))
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.newLatLng(value.getAsHms()))
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        /**
         * Fits the given bounds in the map view, keeping padding pixels clear at each edge.
         */
        @JvmStatic
        fun newLatLngBounds(bounds: MSLatLngBounds?, padding: Int): MSCameraUpdate? {
            return when (MSCore.getServicesHostMode()) {
                // On the Google branch, the !! throws NullPointerException if bounds is null or
                // getAsGms returns null.
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds?.getAsGms()!!, padding))
                // On the HMS branch, a null bounds passes through unchanged to the HMS factory, so
                // what happens then is up to that library.
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.newLatLngBounds(bounds?.getAsHms(), padding))
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        /**
         * Same as the padding-only overload, but the bounds are fitted into a box of width by
         * height pixels instead of the map view's size.
         */
        @JvmStatic
        fun newLatLngBounds(bounds: MSLatLngBounds?, width: Int, height: Int, padding: Int): MSCameraUpdate? {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds?.getAsGms()!!, width, height, padding))
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.newLatLngBounds(bounds?.getAsHms(), width, height, padding))
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        /**
         * Centres on the point and sets an absolute zoom level in one update.
         */
        @JvmStatic
        fun newLatLngZoom(value: MSLatLng, zoom: Float): MSCameraUpdate {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.newLatLngZoom(value.getAsGms(), zoom))
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.newLatLngZoom(value.getAsHms(), zoom))
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        /**
         * Moves the camera by screen pixel offsets rather than by coordinates.
         */
        @JvmStatic
        fun scrollBy(xPixels: Float, yPixels: Float): MSCameraUpdate {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.scrollBy(xPixels, yPixels))
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.scrollBy(xPixels, yPixels))
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        /**
         * Changes zoom relative to the current level: for example, at zoom 10 a value of -2 gives
         * 8.
         */
        @JvmStatic
        fun zoomBy(value: Float): MSCameraUpdate {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.zoomBy(value))
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.zoomBy(value))
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        /**
         * Equivalent to zoomBy(1f): for example, zoom 10 becomes 11.
         */
        @JvmStatic
        fun zoomIn(): MSCameraUpdate {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.zoomIn())
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.zoomIn())
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        /**
         * Equivalent to zoomBy(-1f): for example, zoom 10 becomes 9.
         */
        @JvmStatic
        fun zoomOut(): MSCameraUpdate {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.zoomOut())
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.zoomOut())
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }

        /**
         * Sets an absolute zoom level: for example, 15 gives zoom 15 whatever the current level
         * is.
         */
        @JvmStatic
        fun zoomTo(value: Float): MSCameraUpdate {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSCameraUpdate(gmsCameraUpdate = CameraUpdateFactory.zoomTo(value))
                MSHostMode.HUAWEI_HMS -> MSCameraUpdate(hmsCameraUpdate = HmsCameraUpdateFactory.zoomTo(value))
                else -> throw MSUnknownServiceHostException("Map Services")
            }
        }
    }

    override fun toString(): String {
        // Reads the host mode again at call time, so the name shown is the current mode, which may
        // not be the one this update was built for.
        return "Camera Update on [" + MSCore.getServicesHostMode().localizedName + "]"
    }
}
