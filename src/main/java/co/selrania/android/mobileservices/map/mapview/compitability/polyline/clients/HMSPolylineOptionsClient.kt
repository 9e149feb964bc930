/*
 * Mirrors the Google client for Huawei Map Kit, wrapping an HMS PolylineOptions behind
 * IMSPolylineOptions. Every setter forwards to the HMS builder method and wraps the result with
 * MSPolylineOptions.create for chaining. Every getter reads the live HMS value. The Google
 * accessor is unsupported and throws.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polyline.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.IMSPolylineOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.MSPolylineOptions

import com.huawei.hms.maps.model.PolylineOptions

public class HMSPolylineOptionsClient constructor(override val hmsPolylineOptions: PolylineOptions) :
    IMSPolylineOptions {

    /**
     * Always throws MSUnknownServiceHostException, because this client holds only Huawei options;
     * code shared across hosts must not read the Google side here.
     */
    override val gmsPolylineOptions: com.google.android.gms.maps.model.PolylineOptions
        get() = throw MSUnknownServiceHostException("Polyline Options")

    /**
     * Converts each HMS LatLng through MSLatLng.create on every access; entries where create
     * yields null are silently skipped.
     */
    override val points: List<MSLatLng>
        get() = hmsPolylineOptions.points.mapNotNull { latLng -> MSLatLng.create(latLng) }

    override fun add(point: MSLatLng): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.add(point.asHms)
    )

    /**
     * Delegates by spreading the same array into addAll, so both entry points share one conversion
     * path.
     */
    override fun add(vararg points: MSLatLng): IMSPolylineOptions = points.run {
        addAll(*this)
    }

    /**
     * Each point is turned into its Huawei form with asHms, keeping the given order, and all are
     * added in a single HMS addAll call.
     */
    override fun addAll(vararg latLngs: MSLatLng): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.addAll(latLngs.map { latLng -> latLng.asHms })
    )

    override val isClickable: Boolean
        get() = hmsPolylineOptions.isClickable

    /**
     * The HMS options object is changed directly, so this client and the wrapper returned both
     * reflect the new clickable flag.
     */
    override fun clickable(value: Boolean): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.clickable(value)
    )

    override val width: Float
        get() = hmsPolylineOptions.width

    override fun width(width: Float): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.width(width)
    )

    override val color: Int
        get() = hmsPolylineOptions.color

    override fun color(value: Int): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.color(value)
    )

    override val isVisible: Boolean
        get() = hmsPolylineOptions.isVisible

    override fun visible(value: Boolean): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.visible(value)
    )

    override val geodesic: Boolean
        get() = hmsPolylineOptions.isGeodesic

    override fun geodesic(value: Boolean): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.geodesic(value)
    )

    override val jointType: Int
        get() = hmsPolylineOptions.jointType

    override fun jointType(value: Int): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.jointType(value)
    )

    override val zIndex: Float
        get() = hmsPolylineOptions.zIndex

    override fun zIndex(value: Float): IMSPolylineOptions = MSPolylineOptions.create(
        hmsPolylineOptions.zIndex(value)
    )
}
