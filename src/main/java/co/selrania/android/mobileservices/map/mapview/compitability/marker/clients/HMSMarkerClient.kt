/*
 * Adapts a Huawei Maps marker to IMSMarker by forwarding each property and call to the wrapped
 * hmsMarker. Positions and icons are converted to their Huawei forms. It mirrors the Google
 * client, and asking it for the Google marker throws.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.marker.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker
import co.selrania.android.mobileservices.map.mapview.compitability.marker.MSMarker

import com.huawei.hms.maps.model.Marker

class HMSMarkerClient(override val hmsMarker: Marker) : IMSMarker {
    /**
     * Always throws MSUnknownServiceHostException with the marker service name, because only the
     * Huawei marker is held here.
     */
    override val gmsMarker: com.google.android.gms.maps.model.Marker
        get() = throw MSUnknownServiceHostException(MSMarker.SERVICE_NAME)
    override val id: String
        get() = hmsMarker.id

    /**
     * Unlike the Google client, the setter uses only a safe call, so a null position is passed on
     * to the Huawei marker as null.
     */
    override var position: MSLatLng?
        get() = MSLatLng.create(hmsMarker.position)
        set(value) { hmsMarker.position = value?.asHms }

    override var zIndex: Float
        get() = hmsMarker.zIndex
        set(value) { hmsMarker.zIndex = value }

    /**
     * Unlike snippet, the title is returned as the marker gives it, with no empty-string default.
     */
    override var title: String
        get() = hmsMarker.title
        set(value) { hmsMarker.title = value }

    /**
     * A missing snippet reads as an empty string.
     */
    override var snippet: String
        get() = hmsMarker.snippet ?: ""
        set(value) { hmsMarker.snippet = value }

    override var draggable: Boolean
        get() = hmsMarker.isDraggable
        set(value) { hmsMarker.isDraggable = value }

    override var visible: Boolean
        get() = hmsMarker.isVisible
        set(value) { hmsMarker.isVisible = value }

    override var flat: Boolean
        get() = hmsMarker.isFlat
        set(value) { hmsMarker.isFlat = value }

    override var rotation: Float
        get() = hmsMarker.rotation
        set(value) { hmsMarker.rotation = value }

    override var alpha: Float
        get() = hmsMarker.alpha
        set(value) { hmsMarker.alpha = value }

    override var tag: Any?
        get() = hmsMarker.tag
        set(value) { hmsMarker.tag = value }

    override fun remove() { hmsMarker.remove() }

    /**
     * Only the descriptor's Huawei form is passed to the marker, and its Google form is never
     * read.
     */
    override fun setIcon(descriptor: MSBitmapDescriptor) { hmsMarker.setIcon(descriptor.hmsBitmapDescriptor) }

    override fun setAnchor(anchorX: Float, anchorY: Float) { hmsMarker.setAnchor(anchorX, anchorY) }

    override fun setInfoWindowAnchor(infoWindowAnchorX: Float, infoWindowAnchorY: Float) {
        hmsMarker.setInfoWindowAnchor(infoWindowAnchorX, infoWindowAnchorY)
    }

    override fun showInfoWindow() { hmsMarker.showInfoWindow() }

    override fun hideInfoWindow() { hmsMarker.hideInfoWindow() }

    override fun isInfoWindowShown(): Boolean = hmsMarker.isInfoWindowShown
}
