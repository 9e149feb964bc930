/*
 * Presents a Google or Huawei map polygon through the one IMSPolygon type. The constructor is
 * private, so instances come only from the companion's create overloads or asMS extensions, which
 * first wrap the native polygon in GMSPolygonClient or HMSPolygonClient. Every member then
 * forwards straight to that client. No state is kept here, so each read or write reaches the
 * wrapped native polygon.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygon

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.patternitem.IMSPatternItem
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.clients.GMSPolygonClient
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.clients.HMSPolygonClient
import com.google.android.gms.maps.model.Polygon as GoogleMapPolygon
import com.huawei.hms.maps.model.Polygon as HuaweiMapPolygon

class MSPolygon private constructor(
    private val delegate: IMSPolygon
) : IMSPolygon {

    /**
     * The label comes from the global MSCore.servicesHostMode at call time, not from which client
     * the delegate is.
     */
    override fun toString(): String {
        return "Polygon on [${MSCore.servicesHostMode.localizedName}]"
    }

    override fun remove() = this.delegate.remove()

    override var clickable: Boolean
        get() = this.delegate.clickable
        set(value) {
            this.delegate.clickable = value
        }

    override var fillColor: Int
        get() = this.delegate.fillColor
        set(value) {
            this.delegate.fillColor = value
        }

    override var geodesic: Boolean
        get() = this.delegate.geodesic
        set(value) {
            this.delegate.geodesic = value
        }

    /**
     * The nested lists pass through unchanged in both directions, and any conversion to native
     * types is left to the delegate.
     */
    override var holes: List<List<MSLatLng>>
        get() = this.delegate.holes
        set(value) {
            this.delegate.holes = value
        }

    /**
     * This has only a getter because the interface declares id as val.
     */
    override val id: String?
        get() = this.delegate.id

    override var points: List<MSLatLng>
        get() = this.delegate.points
        set(value) {
            this.delegate.points = value
        }

    override var strokeColor: Int
        get() = this.delegate.strokeColor
        set(value) {
            this.delegate.strokeColor = value
        }

    override var strokeJointType: Int
        get() = this.delegate.strokeJointType
        set(value) {
            this.delegate.strokeJointType = value
        }

    /**
     * The wrapper list is handed over as is, and the delegate decides which native pattern type it
     * reads from each item.
     */
    override var strokePattern: List<IMSPatternItem>
        get() = this.delegate.strokePattern
        set(value) {
            this.delegate.strokePattern = value
        }

    override var strokeWidth: Float
        get() = this.delegate.strokeWidth
        set(value) {
            this.delegate.strokeWidth = value
        }

    /**
     * Any object is accepted and stored by the delegate, including null.
     */
    override var tag: Any?
        get() = this.delegate.tag
        set(value) {
            this.delegate.tag = value

        }

    override var visible: Boolean
        get() = this.delegate.visible
        set(value) {
            this.delegate.visible = value
        }

    override var zIndex: Float
        get() = this.delegate.zIndex
        set(value) {
            this.delegate.zIndex = value
        }

    companion object {

        const val SERVICE_NAME = "Polygon"

        /**
         * Kotlin's overload resolution picks the client from the argument's compile-time type. The
         * host is therefore fixed by which SDK's polygon is passed, not by servicesHostMode.
         */
        @JvmStatic
        fun create(polygon: GoogleMapPolygon): IMSPolygon {
            return MSPolygon(GMSPolygonClient(polygon))
        }

        @JvmStatic
        fun create(polygon: HuaweiMapPolygon): IMSPolygon {
            return MSPolygon(HMSPolygonClient(polygon))
        }

        @JvmStatic
        fun GoogleMapPolygon.asMS(): IMSPolygon {
            return create(this)
        }

        @JvmStatic
        fun HuaweiMapPolygon.asMS(): IMSPolygon {
            return create(this)
        }
    }
}
