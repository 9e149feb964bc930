/*
 * Adapts a Google Maps projection to IMSProjection, converting between the shared MSLatLng type
 * and Google's own coordinate and point types.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.projection.clients

import android.graphics.Point

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.projection.IMSProjection

import com.google.android.gms.maps.Projection

internal class GMSProjectionClient(private val gmsProjection: Projection) : IMSProjection {
    override fun fromScreenLocation(screenLocation: Point?): MSLatLng? {
        // A null point fails here with a NullPointerException from the !! before Google's
        // projection is reached.
        return MSLatLng.create(gmsProjection.fromScreenLocation(screenLocation!!))
    }

    override fun toScreenLocation(latLng: MSLatLng?): Point? {
        // A null latLng also throws, because the safe call yields null and !! then rejects it.
        return gmsProjection.toScreenLocation(latLng?.getAsGms()!!)
    }
}
