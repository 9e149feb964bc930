/*
 * Optional coordinate plus optional altitude; both default to null.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.latlong

data class MSLatLngAlt(
    @JvmField val latLng: MSLatLng? = null,
    @JvmField val altitude: Double? = null
)
