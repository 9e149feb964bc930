/*
 * Wraps a Huawei MarkerOptions so callers can read and build marker settings through
 * IMSMarkerOptions. Getters read the wrapped options on each access. Builder methods pass their
 * arguments to the HMS builder and wrap its result with MSMarkerOptions.create.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.MSMarkerOptions

import com.google.android.gms.maps.model.MarkerOptions as GoogleMarkerOptions
import com.huawei.hms.maps.model.MarkerOptions

class HMSMarkerOptionsClient(
    override val hmsMarkerOptions: MarkerOptions
) : IMSMarkerOptions {

    /**
     * Only HMS options are held here, so reading the Google view always throws
     * MSUnknownServiceHostException.
     */
    override val gmsMarkerOptions: GoogleMarkerOptions
        get() = throw MSUnknownServiceHostException("Marker options")

    /**
     * No values are cached: each read converts the current HMS value, so builder changes show up
     * at once.
     */
    override val position: MSLatLng? get() = MSLatLng.create(hmsMarkerOptions.position)
    override val title: String? get() = hmsMarkerOptions.title
    /**
     * A null HMS snippet comes back as an empty string to fit the non-null type, so an unset
     * snippet looks the same as an empty one.
     */
    override val snippet: String get() = hmsMarkerOptions.snippet ?: ""
    override val anchorU: Float get() = hmsMarkerOptions.anchorU
    override val anchorV: Float get() = hmsMarkerOptions.anchorV
    override val draggable: Boolean get() = hmsMarkerOptions.isDraggable
    override val visible: Boolean get() = hmsMarkerOptions.isVisible
    override val flat: Boolean get() = hmsMarkerOptions.isFlat
    override val rotation: Float get() = hmsMarkerOptions.rotation
    override val infoWindowAnchorU: Float get() = hmsMarkerOptions.infoWindowAnchorU
    override val infoWindowAnchorV: Float get() = hmsMarkerOptions.infoWindowAnchorV
    override val alpha: Float get() = hmsMarkerOptions.alpha
    override val icon: MSBitmapDescriptor? get() = MSBitmapDescriptor.create(hmsMarkerOptions.icon)
    override val zIndex: Float get() = hmsMarkerOptions.zIndex

    /**
     * The MS coordinate is converted with asHms first, and the builder's result is wrapped in a
     * new facade rather than returning this instance.
     */
    override fun position(position: MSLatLng): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.position(position.asHms))

    override fun zIndex(index: Float): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.zIndex(index))

    override fun anchor(u: Float, v: Float): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.anchor(u, v))

    /**
     * Unlike the other setters, this one returns nothing, so it cannot be chained. A null
     * descriptor passes null to the HMS icon call.
     */
    override fun icon(descriptor: MSBitmapDescriptor?) {
        hmsMarkerOptions.icon(descriptor?.hmsBitmapDescriptor)
    }

    override fun infoWindowAnchor(x: Float, y: Float): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.infoWindowAnchor(x, y))

    override fun title(title: String?): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.title(title))

    override fun snippet(snippet: String?): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.snippet(snippet))

    override fun draggable(draggable: Boolean): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.draggable(draggable))

    override fun visible(visible: Boolean): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.visible(visible))

    override fun flat(flat: Boolean): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.flat(flat))

    override fun rotation(rotation: Float): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.rotation(rotation))

    override fun alpha(alpha: Float): IMSMarkerOptions =
        MSMarkerOptions.create(hmsMarkerOptions.alpha(alpha))

}
