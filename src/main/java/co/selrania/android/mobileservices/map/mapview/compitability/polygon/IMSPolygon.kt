/*
 * Declares one polygon contract for both map hosts, which MSPolygon and the clients it wraps
 * implement, with geometry and styling as mutable properties plus remove().
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygon

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.patternitem.IMSPatternItem

interface IMSPolygon {
    fun remove()

    var clickable: Boolean
    var fillColor: Int
    var geodesic: Boolean
    /**
     * Each inner list is one hole's ring of vertices, cut out of the area enclosed by points.
     */
    var holes: List<List<MSLatLng>>
    /**
     * This is a read-only property and may be null.
     */
    val id: String?
    var points: List<MSLatLng>
    var strokeColor: Int
    var strokeJointType: Int
    /**
     * Items are IMSPatternItem wrappers, and each one gives back only the native type of its own
     * host.
     */
    var strokePattern: List<IMSPatternItem>
    var strokeWidth: Float
    var tag: Any?
    var visible: Boolean
    var zIndex: Float
}
