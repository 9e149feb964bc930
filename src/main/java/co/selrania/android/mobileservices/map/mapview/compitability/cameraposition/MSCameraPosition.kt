/*
 * Wraps a map camera position so callers use one type whether Google or Huawei services host the
 * app. The companion factories read the host mode from MSCore, build the matching SDK
 * CameraPosition, and wrap it in a GMS or HMS client, throwing MSUnknownServiceHostException for
 * UNKNOWN. An instance forwards target, zoom, tilt and bearing to its client. getAsGms and
 * getAsHms rebuild an SDK object of either kind from those four values, so a position built under
 * one host can still be converted to the other.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.cameraposition

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.clients.GMSCameraPositionClient
import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.clients.HMSCameraPositionClient
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

import com.google.android.gms.maps.model.CameraPosition
import com.huawei.hms.maps.model.CameraPosition as HMSCameraPosition

class MSCameraPosition : IMSCameraPosition {

    companion object {
        const val SERVICE_NAME = "Camera Position"

        @JvmStatic
        fun fromLatLngZoom(latLong: MSLatLng, zoom: Float) : MSCameraPosition {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> {
                    create(CameraPosition.fromLatLngZoom(latLong.getAsGms(), zoom))
                }
                MSHostMode.HUAWEI_HMS -> {
                    create(HMSCameraPosition.fromLatLngZoom(latLong.getAsHms(), zoom))
                }
                MSHostMode.UNKNOWN -> {
                    throw MSUnknownServiceHostException("Map Services")
                }
            }
        }

        @JvmStatic
        fun createFromAttributes(context: Context, attributeSet: AttributeSet) : MSCameraPosition {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> {
                    // The !! turns a null result from the attribute parser into a
                    // NullPointerException.
                    create(CameraPosition.createFromAttributes(context, attributeSet)!!)
                }
                MSHostMode.HUAWEI_HMS -> {
                    // Huawei has no attribute parser used here, so the attributes are parsed with
                    // the Google SDK, wrapped, converted with getAsHms, and wrapped again in an
                    // HMS client.
                    create(create(CameraPosition.createFromAttributes(context, attributeSet)!!).getAsHms())
                }
                MSHostMode.UNKNOWN -> {
                    throw MSUnknownServiceHostException("Map Services")
                }
            }
        }

        /**
         * The client is chosen by the SDK type of the argument alone, without checking the current
         * host mode.
         */
        @JvmStatic
        fun create(value: CameraPosition) : MSCameraPosition {
            return MSCameraPosition(GMSCameraPositionClient(value))
        }

        @JvmStatic
        fun create(value: HMSCameraPosition) : MSCameraPosition {
            return MSCameraPosition(HMSCameraPositionClient(value))
        }

        /**
         * Builds the SDK position with all four values set, for example target (10.0, 20.0), zoom
         * 12, tilt 0, bearing 90, for whichever host is active.
         */
        @JvmStatic
        fun create(
            target: MSLatLng,
            zoom: Float,
            tilt: Float,
            bearing: Float
        ) : MSCameraPosition {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> {
                    val gmsCameraPosition : CameraPosition = CameraPosition.builder()
                        .target(target.getAsGms())
                        .zoom(zoom)
                        .tilt(tilt)
                        .bearing(bearing)
                        .build()
                    create(gmsCameraPosition)
                }
                MSHostMode.HUAWEI_HMS -> {
                    val hmsCameraPosition : HMSCameraPosition = HMSCameraPosition.builder()
                        .target(target.getAsHms())
                        .zoom(zoom)
                        .tilt(tilt)
                        .bearing(bearing)
                        .build()
                    create(hmsCameraPosition)
                }
                MSHostMode.UNKNOWN -> {
                    throw MSUnknownServiceHostException("Map Services")
                }
            }
        }

    }

    /**
     * Holds the SDK-specific position; every property below reads from it on each access.
     */
    private val client : IMSCameraPosition

    /**
     * Private, so instances come only from the companion factories, and each one always has a
     * client.
     */
    private constructor(client: IMSCameraPosition) {
        this.client = client
    }
    override val target: MSLatLng? get() = client.target
    override val zoom: Float get() = client.zoom
    override val tilt: Float get() = client.tilt
    override val bearing: Float get() = client.bearing

    fun getAsGms() : CameraPosition {
        return CameraPosition.builder()
            .target(target?.getAsGms()!!)
            .zoom(zoom)
            .tilt(tilt)
            .bearing(bearing)
            .build()
        }

    fun getAsHms() : HMSCameraPosition {
        return HMSCameraPosition.builder()
            .target(target?.getAsHms())
            .zoom(zoom)
            .tilt(tilt)
            .bearing(bearing)
            .build()
    }

    override fun toString(): String {
        // Reports the host mode at call time, not the SDK the wrapped position was built with.
        return "Camera Position on [${MSCore.getServicesHostMode().localizedName}]"
    }
}
