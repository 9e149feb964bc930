/*
 * Wraps a Google or Huawei map projection in a common IMSProjection, delegating both conversion
 * methods to a backend client chosen by which create overload is called. The wrapper adds only a
 * descriptive toString on top of the delegated calls.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.projection

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.map.mapview.compitability.projection.clients.GMSProjectionClient
import co.selrania.android.mobileservices.map.mapview.compitability.projection.clients.HMSProjectionClient

import com.google.android.gms.maps.Projection

class MSProjection private constructor(client: IMSProjection) : IMSProjection by client {

    /**
     * The label comes from the global host mode reported by MSCore, not from the client that was
     * wrapped.
     */
    override fun toString(): String {
        return "Projection on [${MSCore.getServicesHostMode().localizedName}]"
    }

    companion object {
        const val SERVICE_NAME : String = "Projection"

        @JvmStatic
        fun create(gmsProjection: Projection): IMSProjection = MSProjection(GMSProjectionClient(gmsProjection))

        @JvmStatic
        fun create(hmsProjection: com.huawei.hms.maps.Projection): IMSProjection = MSProjection(HMSProjectionClient(hmsProjection))

        /**
         * These extension shortcuts resolve to the matching create overload by their receiver
         * type.
         */
        @JvmStatic
        fun Projection.asMS() = create(this)

        @JvmStatic
        fun com.huawei.hms.maps.Projection.asMS() = create(this)
    }
}
