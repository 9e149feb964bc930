/*
 * Wraps a Huawei HMS PolygonOptions builder so it can be used through IMSPolygonOptions. Getters
 * read the wrapped builder and convert HMS LatLng values to MSLatLng. Setters forward to the HMS
 * builder and wrap the builder it returns in a new object through MSPolygonOptions.create. The GMS
 * accessor always throws, because this client only holds an HMS builder.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.IMSPolygonOptions
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions

import com.google.android.gms.maps.model.PolygonOptions as GMSPolygonOptions
import com.huawei.hms.maps.model.PolygonOptions

class HMSPolygonOptionsClient(
    override val hmsPolygonOptions: PolygonOptions
) : IMSPolygonOptions {
    /**
     * Any read throws MSUnknownServiceHostException, so code holding this client must use
     * hmsPolygonOptions instead.
     */
    override val gmsPolygonOptions: GMSPolygonOptions
        get() = throw MSUnknownServiceHostException("Polygon Options")

    /** @return The polygon's vertices as a list. */
    override val points: List<MSLatLng> get() {
        // mapNotNull drops every vertex for which MSLatLng.create yields null, so this list can be
        // shorter than the HMS vertex list.
        return hmsPolygonOptions.points.mapNotNull { MSLatLng.create(it) }
    }

    override fun add(point: MSLatLng): IMSPolygonOptions {
        // Changes the wrapped HMS builder and wraps the builder it returns, rather than returning
        // this client.
        return MSPolygonOptions.create(hmsPolygonOptions.add(point.asHms))
    }

    override fun add(vararg points: MSLatLng): IMSPolygonOptions {
        // Spreads the array into addAll, so both overloads share one conversion path.
        return this.addAll(*points)
    }

    override fun addAll(vararg latLngs: MSLatLng): IMSPolygonOptions {
        // Every point is converted with asHms, and the whole list goes to the builder in a single
        // addAll call.
        return MSPolygonOptions.create(hmsPolygonOptions.addAll(latLngs.map { it.asHms }))
    }

    override val holes: List<List<MSLatLng>> get() {
        // Each hole is converted on its own, and unconvertible points are dropped only within that
        // hole. A hole whose points all fail still appears as an empty list, so the hole count
        // matches the HMS builder.
        return hmsPolygonOptions.holes.map { hole ->
            hole.mapNotNull { MSLatLng.create(it) }
        }
    }

    override fun addHole(hole: Iterable<MSLatLng>): IMSPolygonOptions {
        // The hole's points are converted to HMS LatLng and registered together as one hole.
        return MSPolygonOptions.create(hmsPolygonOptions.addHole(hole.map { it?.asHms }))
    }

    override val strokeWidth: Float get() {
        return hmsPolygonOptions.strokeWidth
    }

    override fun strokeWidth(width: Float): IMSPolygonOptions {
        // Like every setter here, this forwards to the HMS builder and wraps the result through
        // MSPolygonOptions.create.
        return MSPolygonOptions.create(hmsPolygonOptions.strokeWidth(width))
    }

    override val strokeColor: Int get() {
        return hmsPolygonOptions.strokeColor
    }

    override fun strokeColor(color: Int): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.strokeColor(color))
    }

    override val strokeJointType: Int get() {
        return hmsPolygonOptions.strokeJointType
    }

    override fun strokeJointType(jointType: Int): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.strokeJointType(jointType))
    }

    override val zIndex: Float get() {
        return hmsPolygonOptions.zIndex
    }

    override fun zIndex(index: Float): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.zIndex(index))
    }

    override val visible: Boolean get() {
        // The interface's visible property reads the HMS isVisible getter.
        return hmsPolygonOptions.isVisible
    }

    override fun visible(visible: Boolean): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.visible(visible))
    }

    override val geodesic: Boolean get() {
        return hmsPolygonOptions.isGeodesic
    }

    override fun geodesic(value: Boolean): IMSPolygonOptions {
        return MSPolygonOptions.create(hmsPolygonOptions.geodesic(value))
    }

    override val isClickable: Boolean get() {
        return hmsPolygonOptions.isClickable
    }

    override fun clickable(value: Boolean): IMSPolygonOptions {
        // Clickability is forwarded unchanged, and the returned builder is wrapped again like the
        // other setters.
        return MSPolygonOptions.create(hmsPolygonOptions.clickable(value))
    }
}
