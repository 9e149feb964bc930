/*
 * Models a latitude/longitude box by its southwest and northeast corners, either of which may be
 * null, and converts it to the Huawei and Google bounds types. Center and containment treat a
 * southwest longitude above the northeast one as a box crossing the antimeridian. They yield null
 * or false when a corner is missing. The Builder grows a box point by point, using the companion's
 * span helpers to widen longitude toward the nearer side.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.latlong

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.maps.model.LatLngBounds as GMSLatLngBounds
import com.huawei.hms.maps.model.LatLngBounds as HMSLatLngBounds

class MSLatLngBounds(val southwest: MSLatLng?, val northeast: MSLatLng?) {

    fun getAsHms() = asHms
    fun getAsGms() = asGms

    @get:JvmName("asHmsValue")
    val asHms: HMSLatLngBounds
        get() = HMSLatLngBounds(
            southwest?.asHms,
            northeast?.asHms
        )

    /**
     * Either corner being null makes the !! operator throw NullPointerException, unlike asHms,
     * which passes nulls on.
     */
    @get:JvmName("asGmsValue")
    val asGms: GMSLatLngBounds
        get() = GMSLatLngBounds(
            southwest?.asGms!!,
            northeast?.asGms!!
        )

    val center: MSLatLng?
        get() {
            return if (southwest != null && northeast != null) {
                val centerLatitude = (southwest.latitude + northeast.latitude) / 2.0
                // Example: southwest longitude 170 and northeast -170 take the wrapped branch,
                // giving (-170 + 360 + 170) / 2 = 180.
                MSLatLng(
                    centerLatitude, if (southwest.longitude <= northeast.longitude) {
                        (northeast.longitude + southwest.longitude) / 2.0
                    } else {
                        // bounds cross the antimeridian
                        (northeast.longitude + 360.0 + southwest.longitude) / 2.0
                    }
                )
            } else {
                null
            }
        }

    private fun containsLongitude(longitude: Double): Boolean {
        return if (southwest == null || northeast == null) {
            false
        } else {
            if (southwest.longitude <= northeast.longitude) {
                southwest.longitude <= longitude && longitude <= northeast.longitude
            } else {
                // Wrapped range: southwest 170 with northeast -170 accepts 175 and -175 but
                // rejects 0.
                southwest.longitude <= longitude || longitude <= northeast.longitude
            }
        }
    }

    operator fun contains(point: MSLatLng): Boolean {
        return if (southwest == null || northeast == null) {
            false
        } else {
            val latitude = point.latitude
            southwest.latitude <= latitude && latitude <= northeast.latitude && containsLongitude(
                point.longitude
            )
        }
    }

    class Builder {
        /**
         * Infinite starting extremes let the first point set both latitude edges; NaN longitude
         * marks that nothing has been included yet.
         */
        private var minLatitude: Double = Double.POSITIVE_INFINITY
        private var maxLatitude: Double = Double.NEGATIVE_INFINITY
        private var minLongitude: Double = Double.NaN
        private var maxLongitude: Double = Double.NaN
        fun include(latLng: MSLatLng): Builder {
            val latitude = latLng.latitude
            minLatitude = Math.min(minLatitude, latitude)
            maxLatitude = Math.max(maxLatitude, latitude)
            val longitude = latLng.longitude
            if (minLongitude.isNaN()) {
                // first point: both longitude edges start here
                minLongitude = longitude
                maxLongitude = longitude
            } else if (minLongitude <= maxLongitude) {
                // Points already inside the non-wrapping range leave it unchanged. Example: range
                // 10..20 and new longitude 350 give westward span (10 - 350 + 360) % 360 = 20
                // against eastward (350 - 20 + 360) % 360 = 330, so the minimum becomes 350 and
                // the range now wraps.
                if (!(longitude >= minLongitude && longitude <= maxLongitude)) {
                    // extend whichever edge needs the smaller widening
                    if (westwardSpan(minLongitude, longitude) < eastwardSpan(
                            maxLongitude,
                            longitude
                        )
                    ) {
                        minLongitude = longitude
                    } else {
                        maxLongitude = longitude
                    }
                }
            } else if (!(minLongitude <= longitude || longitude <= maxLongitude)) {
                if (westwardSpan(minLongitude, longitude) < eastwardSpan(
                        maxLongitude,
                        longitude
                    )
                ) {
                    minLongitude = longitude
                } else {
                    maxLongitude = longitude
                }
            }
            return this
        }

        fun build(): MSLatLngBounds {
            // Calling build before any include fails this check, since longitude is still NaN.
            Preconditions.checkState(!minLongitude.isNaN(), "no included points")
            return MSLatLngBounds(
                MSLatLng(minLatitude, minLongitude), MSLatLng(
                    maxLatitude,
                    maxLongitude
                )
            )
        }
    }

    /**
     * Converts each Google corner through MSLatLng.create into a new MSLatLngBounds.
     */
    companion object {
        @JvmStatic
        fun create(value: GMSLatLngBounds): MSLatLngBounds? {
            return MSLatLngBounds(
                MSLatLng.create(value.southwest),
                MSLatLng.create(value.northeast)
            )
        }

        @JvmStatic
        fun create(value: HMSLatLngBounds): MSLatLngBounds? {
            return MSLatLngBounds(
                MSLatLng.create(value.southwest),
                MSLatLng.create(value.northeast)
            )
        }

        @JvmStatic
        fun builder(): Builder = Builder()

        @JvmStatic
        fun GMSLatLngBounds.asMS(): MSLatLngBounds? = create(this)

        @JvmStatic
        fun HMSLatLngBounds.asMS(): MSLatLngBounds? = create(this)

        // degrees between two longitudes, wrapped into [0, 360)
        private fun westwardSpan(from: Double, to: Double): Double {
            // Adding 360 keeps the dividend non-negative for longitudes in [-180, 180], because
            // Kotlin's % keeps the dividend's sign; from -170 to 170 gives 20.
            return (from - to + 360.0) % 360.0
        }

        /**
         * Mirror of westwardSpan that counts degrees moving east, so from 20 to 350 gives 330.
         */
        private fun eastwardSpan(from: Double, to: Double): Double {
            return (to - from + 360.0) % 360.0
        }
    }

}
