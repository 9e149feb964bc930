/*
 * Builds the platform-neutral ground overlay options by wrapping a Google or a Huawei options
 * object in a client and delegating every interface member to it. The parameterless create picks
 * the platform from the global host mode in MSCore. The asMS extensions and the typed create
 * overloads wrap an options object the caller already holds, whatever the current host mode is.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.clients.GMSGroundOverlayOptionsClient
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.clients.HMSGroundOverlayOptionsClient

import com.google.android.gms.maps.model.GroundOverlayOptions
import com.huawei.hms.maps.model.GroundOverlayOptions as HMSGroundOverlayOptions

/**
 * The private constructor leaves the companion factories as the only way in, so each instance has
 * exactly one platform client behind it.
 */
class MSGroundOverlayOptions private constructor(
    client: IMSGroundOverlayOptions
) : IMSGroundOverlayOptions by client {
    /**
     * The label uses the host mode at call time, not the platform of the wrapped client.
     */
    override fun toString(): String {
        return "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"
    }

    companion object {
        const val SERVICE_NAME = "Ground overlay options"

        @JvmStatic
        fun GroundOverlayOptions.asMS(): IMSGroundOverlayOptions {
            return create(gmsOptions = this)
        }

        @JvmStatic
        fun HMSGroundOverlayOptions.asMS(): IMSGroundOverlayOptions {
            return create(hmsOptions = this)
        }

        @JvmStatic
        fun create(gmsOptions: GroundOverlayOptions): IMSGroundOverlayOptions {
            val client = GMSGroundOverlayOptionsClient(gmsOptions)
            return MSGroundOverlayOptions(client)
        }

        @JvmStatic
        fun create(hmsOptions: HMSGroundOverlayOptions): IMSGroundOverlayOptions {
            val client = HMSGroundOverlayOptionsClient(hmsOptions)
            return MSGroundOverlayOptions(client)
        }

        @JvmStatic
        fun create(): IMSGroundOverlayOptions {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> {
                    create(GroundOverlayOptions())
                }
                MSHostMode.HUAWEI_HMS -> {
                    create(HMSGroundOverlayOptions())
                }
                // With no known host there is no native options type to build, so this throws
                // MSUnknownServiceHostException carrying the service name.
                MSHostMode.UNKNOWN -> {
                    throw MSUnknownServiceHostException(SERVICE_NAME)
                }
            }
        }
    }
}
