/*
 * Adapts a Huawei map projection to IMSProjection, converting between MSLatLng and Huawei's
 * coordinate types.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.projection.clients

import android.graphics.Point

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.projection.IMSProjection

import com.huawei.hms.maps.Projection

internal class HMSProjectionClient(private val hmsProjection: Projection) : IMSProjection {
    override fun fromScreenLocation(screenLocation: Point?): MSLatLng? {
        // Unlike the Google client, a null point is passed straight to Huawei's projection rather
        // than rejected with !!.
        return MSLatLng.create(hmsProjection.fromScreenLocation(screenLocation))
    }

    override fun toScreenLocation(latLng: MSLatLng?): Point? {
        return hmsProjection.toScreenLocation(latLng?.getAsHms())
    }
}
