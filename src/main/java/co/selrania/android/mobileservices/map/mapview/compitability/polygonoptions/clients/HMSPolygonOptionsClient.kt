package co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.IMSPolygonOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions

import com.google.android.gms.maps.model.PolygonOptions as GMSPolygonOptions
import com.huawei.hms.maps.model.PolygonOptions

/**
 * Polygon options backed only by a Huawei PolygonOptions. Each builder call returns a new wrapper
 * from MSPolygonOptions.create around the HMS builder's return value, so the result is not this
 * instance.
 */
class HMSPolygonOptionsClient(
    override val hmsPolygonOptions: PolygonOptions
) : IMSPolygonOptions {
    /**
     * This client has no Google-side options. Reading this property always throws
     * MSUnknownServiceHostException, so callers must check the host before asking for the GMS
     * object.
     */
    override val gmsPolygonOptions: GMSPolygonOptions
        get() = throw MSUnknownServiceHostException("Polygon Options")

    /** @return The polygon's vertices as a list. */
    override fun getPoints(): List<MSLatLng> {
        // Converts the points on every call, so each call returns a freshly built list.
        return hmsPolygonOptions.points.map { MSLatLng.create(it) }
    }

    override fun add(point: MSLatLng): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.add(point.asHms))
    }

    override fun add(vararg points: MSLatLng): IMSPolygonOptions {
        // The vararg overload shares the addAll path, so both forms add points the same way.
        return this.addAll(*points)
    }

    override fun addAll(vararg point: MSLatLng): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.addAll(point.map { it.asHms }))
    }

    override fun getHoles(): List<List<MSLatLng>> {
        return hmsPolygonOptions.holes.map { hole ->
            hole.map { MSLatLng.create(it) }
        }
    }

    override fun addHole(hole: Iterable<MSLatLng?>): IMSPolygonOptions {
        // Null entries in the hole are passed to the HMS builder as null, not dropped.
        return MSPolygonOptions.create(hmsPolygonOptions.addHole(hole.map { it?.asHms }))
    }

    override fun getStrokeWidth(): Float {
        return hmsPolygonOptions.strokeWidth
    }

    override fun strokeWidth(width: Float): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.strokeWidth(width))
    }

    override fun getStrokeColor(): Int {
        return hmsPolygonOptions.strokeColor
    }

    override fun strokeColor(color: Int): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.strokeColor(color))
    }

    override fun getStrokeJointType(): Int {
        return hmsPolygonOptions.strokeJointType
    }

    override fun strokeJointType(jointType: Int): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.strokeJointType(jointType))
    }

    override fun getZIndex(): Float {
        return hmsPolygonOptions.zIndex
    }

    override fun zIndex(index: Float): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.zIndex(index))
    }

    override fun getVisible(): Boolean {
        return hmsPolygonOptions.isVisible
    }

    override fun visible(visible: Boolean): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.visible(visible))
    }

    override fun getGeodesic(): Boolean {
        return hmsPolygonOptions.isGeodesic
    }

    override fun geodesic(value: Boolean): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.geodesic(value))
    }

    override fun isClickable(): Boolean {
        return hmsPolygonOptions.isClickable
    }

    override fun clickable(value: Boolean): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.clickable(value))
    }
}
