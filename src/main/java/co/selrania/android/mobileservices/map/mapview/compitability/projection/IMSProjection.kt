/*
 * Converts between screen pixel points and map coordinates; each map backend supplies its own
 * implementation.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.projection

import android.graphics.Point

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

interface IMSProjection {
    fun fromScreenLocation(screenLocation: Point?): MSLatLng?
    fun toScreenLocation(latLng: MSLatLng?): Point?
}
