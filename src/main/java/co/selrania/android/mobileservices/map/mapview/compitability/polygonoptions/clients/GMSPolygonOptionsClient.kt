/*
 * Adapts a Google Maps PolygonOptions builder to IMSPolygonOptions. Getters read the native
 * builder and convert any coordinates to MSLatLng. Setters convert MSLatLng arguments with asGms
 * and call the matching Google builder method, which changes that builder in place. Each setter
 * then wraps the same builder in a new MSPolygonOptions through create(gmsOptions). So every
 * wrapper returned along a chain shares one builder, and a change made through any of them is
 * visible through all of them.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.IMSPolygonOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions

import com.google.android.gms.maps.model.PolygonOptions
import com.huawei.hms.maps.model.PolygonOptions as HMSPolygonOptions

class GMSPolygonOptionsClient(
    override val gmsPolygonOptions: PolygonOptions
) : IMSPolygonOptions {

    // A Google-backed client has no Huawei options to hand out.
    override val hmsPolygonOptions: HMSPolygonOptions
        get() = throw MSUnknownServiceHostException(MSPolygonOptions.SERVICE_NAME)

    /**
     * This builds a new list on each read. Any point for which MSLatLng.create returns null is
     * left out, so the count can be lower than the native list.
     */
    override val points: List<MSLatLng>
        get() = gmsPolygonOptions.points.mapNotNull { MSLatLng.create(it) }

    override fun add(point: MSLatLng): IMSPolygonOptions {
        return MSPolygonOptions.create(gmsPolygonOptions.add(point.asGms))
    }

    /**
     * The single-point and vararg overloads differ: this one sends every point through addAll, so
     * vararg adds share one conversion path.
     */
    override fun add(vararg points: MSLatLng): IMSPolygonOptions {
        return addAll(*points)
    }

    override fun addAll(vararg latLngs: MSLatLng): IMSPolygonOptions {
        // All given points are converted first and then appended in one native addAll call, in
        // argument order. An empty vararg adds nothing but still returns a fresh wrapper.
        return MSPolygonOptions.create(gmsPolygonOptions.addAll(latLngs.map { it.asGms }))
    }

    override val holes: List<List<MSLatLng>>
        get() = gmsPolygonOptions.holes.map { list -> list.mapNotNull { MSLatLng.create(it) } }

    override fun addHole(hole: Iterable<MSLatLng>): IMSPolygonOptions {
        // The whole Iterable is converted to a list first and then added as one hole ring.
        return MSPolygonOptions.create(gmsPolygonOptions.addHole(hole.map { it?.asGms }));
    }

    override val strokeWidth: Float
        get() = gmsPolygonOptions.strokeWidth

    override fun strokeWidth(width: Float): IMSPolygonOptions {
        return MSPolygonOptions.create(gmsPolygonOptions.strokeWidth(width));
    }

    override val strokeColor: Int
        get() = gmsPolygonOptions.strokeColor

    override fun strokeColor(color: Int): IMSPolygonOptions {
        return MSPolygonOptions.create(gmsPolygonOptions.strokeColor(color))
    }

    override val strokeJointType: Int
        get() = gmsPolygonOptions.strokeJointType

    override fun strokeJointType(jointType: Int): IMSPolygonOptions {
        return MSPolygonOptions.create(gmsPolygonOptions.strokeJointType(jointType))
    }

    override val zIndex: Float
        get() = gmsPolygonOptions.zIndex

    override fun zIndex(index: Float): IMSPolygonOptions {
        return MSPolygonOptions.create(gmsPolygonOptions.zIndex(index))
    }

    /**
     * This reads the native isVisible, so the interface's visible matches the Google builder's
     * visibility flag.
     */
    override val visible: Boolean
        get() = gmsPolygonOptions.isVisible

    override fun visible(visible: Boolean): IMSPolygonOptions {
        return MSPolygonOptions.create(gmsPolygonOptions.visible(visible))
    }

    override val geodesic: Boolean
        get() = gmsPolygonOptions.isGeodesic

    override fun geodesic(value: Boolean): IMSPolygonOptions {
        return MSPolygonOptions.create(gmsPolygonOptions.geodesic(value))
    }

    override val isClickable: Boolean
        get() = gmsPolygonOptions.isClickable

    /**
     * Like every setter here, this changes the shared Google builder and returns a new wrapper
     * around it.
     */
    override fun clickable(value: Boolean): IMSPolygonOptions {
        return MSPolygonOptions.create(gmsPolygonOptions.clickable(value))
    }
}
