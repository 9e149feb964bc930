/*
 * Wraps a native Google or Huawei marker in the matching client and returns it as an IMSMarker,
 * and every interface member is delegated to that client. The overload of create, or the asMS
 * extension, is chosen by the Kotlin type of the marker passed in.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.marker

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.map.mapview.compitability.marker.clients.GMSMarkerClient
import co.selrania.android.mobileservices.map.mapview.compitability.marker.clients.HMSMarkerClient

import com.google.android.gms.maps.model.Marker

class MSMarker private constructor(client: IMSMarker) :
    IMSMarker by client {

    /**
     * Reports the current host mode from MSCore, not which kind of client this wrapper holds.
     */
    override fun toString(): String = "Marker on [${MSCore.getServicesHostMode().localizedName}]"

    companion object {
        const val SERVICE_NAME = "Marker"

        @JvmStatic
        fun create(marker: Marker): IMSMarker = MSMarker(GMSMarkerClient(marker))

        @JvmStatic
        fun create(marker: com.huawei.hms.maps.model.Marker): IMSMarker = MSMarker(HMSMarkerClient(marker))

        @JvmStatic
        fun Marker.asMS() = create(this)

        @JvmStatic
        fun com.huawei.hms.maps.model.Marker.asMS() = create(this)
    }
}
