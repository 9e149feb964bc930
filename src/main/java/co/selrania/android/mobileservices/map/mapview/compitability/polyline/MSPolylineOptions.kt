/*
 * Provides a single polyline-options type whose members all delegate to either a GMS or an HMS
 * client chosen when it is created. The create overloads and asMS extensions wrap an existing
 * builder of a known platform. The parameterless create picks the platform from the host mode that
 * MSCore reports.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polyline

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.clients.GMSPolylineOptionsClient
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.clients.HMSPolylineOptionsClient

import com.google.android.gms.maps.model.PolylineOptions as GMSPolylineOptions
import com.huawei.hms.maps.model.PolylineOptions as HMSPolylineOptions

/**
 * The private constructor means instances only come from the companion factories, so the delegate
 * client is always set.
 */
class MSPolylineOptions private constructor(client: IMSPolylineOptions) : IMSPolylineOptions by client {
    override fun toString(): String {
        // The host mode is read at call time, so the text reflects the current mode rather than
        // the wrapped client.
        return "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"
    }

    companion object {
        const val SERVICE_NAME = "Polyline Options"

        @JvmStatic
        fun create(polylineOptions: GMSPolylineOptions): IMSPolylineOptions = MSPolylineOptions(GMSPolylineOptionsClient(polylineOptions))

        @JvmStatic
        fun HMSPolylineOptions.asMS(): IMSPolylineOptions = create(this)

        @JvmStatic
        fun create(polylineOptions: HMSPolylineOptions): IMSPolylineOptions = MSPolylineOptions(HMSPolylineOptionsClient(polylineOptions))

        @JvmStatic
        fun GMSPolylineOptions.asMS(): IMSPolylineOptions = create(this)

        @JvmStatic
        fun create(): IMSPolylineOptions {
            // With mode UNKNOWN no options object is built, and the call throws
            // MSUnknownServiceHostException with SERVICE_NAME.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSPolylineOptions(GMSPolylineOptionsClient(GMSPolylineOptions()))
                MSHostMode.HUAWEI_HMS -> MSPolylineOptions(HMSPolylineOptionsClient(HMSPolylineOptions()))
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(MSPolylineOptions.SERVICE_NAME)
            }
        }
    }
}
