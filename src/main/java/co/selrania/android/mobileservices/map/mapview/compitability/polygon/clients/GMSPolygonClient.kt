/*
 * Adapts a Google Maps Polygon to the IMSPolygon interface, so shared map code can drive a polygon
 * without knowing the provider. Every property reads from or writes to the wrapped polygon on each
 * access. The class holds no state besides that polygon. Coordinates and pattern items are
 * converted between the shared MSLatLng and IMSPatternItem types and the Google model types on
 * every get and set.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygon.clients

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.patternitem.IMSPatternItem
import co.selrania.android.mobileservices.map.mapview.compitability.patternitem.MSPatternItem
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.IMSPolygon

import com.google.android.gms.maps.model.Polygon

class GMSPolygonClient(private val polygon: Polygon): IMSPolygon {

    override val id: String?
        get() = polygon.id
    /**
     * Points that MSLatLng.create maps to null are dropped, so the read list can be shorter than
     * what was set.
     */
    override var points: List<MSLatLng>
        get() = polygon.points.mapNotNull { MSLatLng.create(it) }
        set(value) {
            // Each assignment replaces the whole outline with a newly built list, so editing the
            // list returned by the getter changes nothing on the map.
            polygon.points = value.map { it.asGms }
        }
    override var holes: List<List<MSLatLng>>
        get() = polygon.holes.mapNotNull { hole -> hole?.mapNotNull { MSLatLng.create(it) } }
        set(value) {
            polygon.holes = value.map { it.map { it.asGms } }
        }
    override var strokeWidth: Float
        get() = polygon.strokeWidth
        set(value) {
            polygon.strokeWidth = value
        }
    override var strokeColor: Int
        get() = polygon.strokeColor
        set(value) {
            polygon.strokeColor = value
        }
    override var strokeJointType: Int
        get() = polygon.strokeJointType
        set(value) {
            polygon.strokeJointType = value
        }
    override var strokePattern: List<IMSPatternItem>
        get() = polygon.strokePattern?.map { MSPatternItem.create(it) } ?: emptyList()
        set(value) {
            polygon.strokePattern = value.map { it.gmsPatternItem }
        }
    override var fillColor: Int
        get() = polygon.fillColor
        set(value) {
            polygon.fillColor = value
        }
    override var zIndex: Float
        get() = polygon.zIndex
        set(value) {
            polygon.zIndex = value
        }
    override var visible: Boolean
        get() = polygon.isVisible
        set(value) {
            polygon.isVisible = value
        }
    override var geodesic: Boolean
        get() = polygon.isGeodesic
        set(value) {
            polygon.isGeodesic = value
        }
    override var clickable: Boolean
        get() = polygon.isClickable
        set(value) {
            polygon.isClickable = value
        }
    override var tag: Any?
        get() = polygon.tag
        set(value) {
            polygon.tag = value
        }

    override fun remove() = polygon.remove()
}
