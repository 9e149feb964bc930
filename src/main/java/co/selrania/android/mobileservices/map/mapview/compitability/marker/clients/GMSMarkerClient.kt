/*
 * Adapts a Google Maps marker to IMSMarker by forwarding each property and call to the wrapped
 * gmsMarker. Positions pass through MSLatLng and icons through MSBitmapDescriptor, and each is
 * converted to its Google form. This client holds only one native marker, so asking it for the
 * Huawei marker throws.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.marker.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.marker.MSMarker

import com.google.android.gms.maps.model.Marker

class GMSMarkerClient(
    override val gmsMarker: Marker
    ) : IMSMarker {

    /**
     * Always throws MSUnknownServiceHostException with the marker service name, so hmsMarker may
     * only be read on a marker backed by Huawei services.
     */
    override val hmsMarker: com.huawei.hms.maps.model.Marker
        get() = throw MSUnknownServiceHostException(MSMarker.SERVICE_NAME)
    override val id: String
        get() = gmsMarker.id

    /**
     * The getter wraps the Google position with MSLatLng.create. The setter converts the value to
     * the Google type. A null value reaches the !! operator and throws a NullPointerException
     * instead of being passed to the marker.
     */
    override var position: MSLatLng?
        get() = MSLatLng.create(gmsMarker.position)
        set(value) { gmsMarker.position = value?.asGms!! }

    override var zIndex: Float
        get() = gmsMarker.zIndex
        set(value) { gmsMarker.zIndex = value }

    /**
     * Because of the !!, reading the title of a marker that has none throws a NullPointerException
     * instead of returning null.
     */
    override var title: String
        get() = gmsMarker.title!!
        set(value) { gmsMarker.title = value }

    /**
     * A missing snippet reads as an empty string, so callers never see null here.
     */
    override var snippet: String
        get() = gmsMarker.snippet ?: ""
        set(value) { gmsMarker.snippet = value }

    override var draggable: Boolean
        get() = gmsMarker.isDraggable
        set(value) { gmsMarker.isDraggable = value }

    override var visible: Boolean
        get() = gmsMarker.isVisible
        set(value) { gmsMarker.isVisible = value }

    override var flat: Boolean
        get() = gmsMarker.isFlat
        set(value) { gmsMarker.isFlat = value }

    override var rotation: Float
        get() = gmsMarker.rotation
        set(value) { gmsMarker.rotation = value }

    override var alpha: Float
        get() = gmsMarker.alpha
        set(value) { gmsMarker.alpha = value }

    override var tag: Any?
        get() = gmsMarker.tag
        set(value) { gmsMarker.tag = value }

    override fun remove() { gmsMarker.remove() }

    /**
     * Only the descriptor's Google form is handed to the marker.
     */
    override fun setIcon(descriptor: MSBitmapDescriptor) { gmsMarker.setIcon(descriptor.gmsBitmapDescriptor) }

    override fun setAnchor(anchorX: Float, anchorY: Float) { gmsMarker.setAnchor(anchorX, anchorY) }

    override fun setInfoWindowAnchor(infoWindowAnchorX: Float, infoWindowAnchorY: Float) {
        gmsMarker.setInfoWindowAnchor(infoWindowAnchorX, infoWindowAnchorY)
    }

    override fun showInfoWindow() { gmsMarker.showInfoWindow() }

    override fun hideInfoWindow() { gmsMarker.hideInfoWindow() }

    override fun isInfoWindowShown(): Boolean = gmsMarker.isInfoWindowShown
}
