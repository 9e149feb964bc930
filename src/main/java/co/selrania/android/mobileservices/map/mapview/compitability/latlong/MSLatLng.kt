/*
 * Holds a latitude and longitude pair and converts it to and from the Google and Huawei map LatLng
 * types, mapping null inputs to null.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.latlong

import com.google.android.gms.maps.model.LatLng as GMSLatLng
import com.huawei.hms.maps.model.LatLng as HMSLatLng

data class MSLatLng(
    @JvmField val latitude: Double,
    @JvmField val longitude: Double
) {

    fun getAsHms() = asHms
    fun getAsGms() = asGms

    /**
     * Each read builds a new HMS LatLng from the stored values.
     */
    @get:JvmName("asHmsValue")
    val asHms: HMSLatLng
        get() = HMSLatLng(
            latitude,
            longitude
        )

    @get:JvmName("asGmsValue")
    val asGms: GMSLatLng
        get() = GMSLatLng(
            latitude,
            longitude
        )

    companion object {
        @JvmStatic
        fun create(value: GMSLatLng?): MSLatLng? = value?.let {
            MSLatLng(
                it.latitude,
                it.longitude
            )
        }

        @JvmStatic
        fun create(value: HMSLatLng?): MSLatLng? = value?.let {
            MSLatLng(
                it.latitude,
                it.longitude
            )
        }

        @JvmStatic
        fun HMSLatLng?.asMS(): MSLatLng? = create(this)

        @JvmStatic
        fun GMSLatLng?.asMS(): MSLatLng? = create(this)
    }
}
