/*
 * Adapts a Google Maps PolylineOptions to IMSPolylineOptions. Getters read straight from the
 * wrapped options. Setters change that same wrapped object, then pass the result to
 * MSPolylineOptions.create, so calls can be chained. The Huawei accessor has nothing behind it and
 * throws.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polyline.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.IMSPolylineOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polyline.MSPolylineOptions

import com.google.android.gms.maps.model.PolylineOptions

public class GMSPolylineOptionsClient constructor(override val gmsPolylineOptions: PolylineOptions) :
    IMSPolylineOptions {

    /**
     * Reading this on a Google-backed client always throws MSUnknownServiceHostException, so
     * callers must only use the Google accessor here.
     */
    override val hmsPolylineOptions: com.huawei.hms.maps.model.PolylineOptions
        get() = throw MSUnknownServiceHostException("Polyline Options")

    /**
     * Rebuilt on every read by converting each Google LatLng with MSLatLng.create; mapNotNull
     * drops any point that create returns null for, so the list can be shorter than the wrapped
     * one.
     */
    override val points: List<MSLatLng>
        get() = gmsPolylineOptions.points
            .mapNotNull { latLng -> MSLatLng.create(latLng) }

    override fun add(point: MSLatLng): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.add(point.asGms)
    )

    /**
     * The vararg array is spread into addAll, so add(a, b) behaves like addAll(a, b); an empty
     * call adds nothing but is still wrapped by MSPolylineOptions.create.
     */
    override fun add(vararg points: MSLatLng): IMSPolylineOptions = points.run {
        addAll(*this)
    }

    override fun addAll(vararg latLngs: MSLatLng): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.addAll(latLngs.map { latLng -> latLng.asGms })
    )

    override val isClickable: Boolean
        get() = gmsPolylineOptions.isClickable

    /**
     * Like every setter here, this changes the wrapped Google options in place, so getters on this
     * client also show the new value.
     */
    override fun clickable(value: Boolean): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.clickable(value)
    )

    override val width: Float
        get() = gmsPolylineOptions.width

    override fun width(width: Float): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.width(width)
    )

    override val color: Int
        get() = gmsPolylineOptions.color

    override fun color(value: Int): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.color(value)
    )

    override val isVisible: Boolean
        get() = gmsPolylineOptions.isVisible

    override fun visible(value: Boolean): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.visible(value)
    )

    override val geodesic: Boolean
        get() = gmsPolylineOptions.isGeodesic

    override fun geodesic(value: Boolean): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.geodesic(value)
    )

    override val jointType: Int
        get() = gmsPolylineOptions.jointType

    override fun jointType(value: Int): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.jointType(value)
    )

    override val zIndex: Float
        get() = gmsPolylineOptions.zIndex

    override fun zIndex(value: Float): IMSPolylineOptions = MSPolylineOptions.create(
        gmsPolylineOptions.zIndex(value)
    )
}
