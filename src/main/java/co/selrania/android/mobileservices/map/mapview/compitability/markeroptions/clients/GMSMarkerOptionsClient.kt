/*
 * Implements the shared marker options interface over a Google Maps MarkerOptions object, which is
 * the only state it holds. Property reads convert Google values into the shared types: a null
 * snippet reads as an empty string and a missing icon stays null. Each chaining setter applies the
 * change to the wrapped options and then wraps them again through MSMarkerOptions.create. Asking
 * for the Huawei options always throws, since this client wraps only the Google side.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.MSMarkerOptions

import com.google.android.gms.maps.model.MarkerOptions as GMSMarkerOptions
import com.huawei.hms.maps.model.MarkerOptions as HMSMarkerOptions

class GMSMarkerOptionsClient(
    override val gmsMarkerOptions: GMSMarkerOptions
) : IMSMarkerOptions {
    /**
     * Throws on every read rather than returning null, so code that reaches for the Huawei object
     * on a Google-backed marker gets MSUnknownServiceHostException.
     */
    override val hmsMarkerOptions: HMSMarkerOptions
        get() = throw MSUnknownServiceHostException("Marker options")
    override val position get() = MSLatLng.create(gmsMarkerOptions.position)
    override val title get() = gmsMarkerOptions.title
    /**
     * Declared non-null, so a snippet never set on the wrapped options reads as an empty string.
     */
    override val snippet: String get() = gmsMarkerOptions.snippet ?: ""
    override val anchorU: Float get() = gmsMarkerOptions.anchorU
    override val anchorV: Float get() = gmsMarkerOptions.anchorV
    override val draggable: Boolean get() = gmsMarkerOptions.isDraggable
    override val visible: Boolean get() = gmsMarkerOptions.isVisible
    override val flat: Boolean get() = gmsMarkerOptions.isFlat
    override val rotation: Float get() = gmsMarkerOptions.rotation
    override val infoWindowAnchorU: Float get() = gmsMarkerOptions.infoWindowAnchorU
    override val infoWindowAnchorV: Float get() = gmsMarkerOptions.infoWindowAnchorV
    override val alpha: Float get() = gmsMarkerOptions.alpha
    /**
     * Converts only when an icon was set; with none the result is null and
     * MSBitmapDescriptor.create is not called.
     */
    override val icon get() = gmsMarkerOptions.icon?.let { MSBitmapDescriptor.create(it) }
    override val zIndex: Float get() = gmsMarkerOptions.zIndex

    /**
     * Google's MarkerOptions setters change the object in place and return it, so the old and new
     * wrappers share one options object and a later setter on either is seen by both.
     */
    override fun position(position: MSLatLng): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.position(position.asGms))

    override fun zIndex(index: Float): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.zIndex(index))

    override fun anchor(u: Float, v: Float): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.anchor(u, v))

    override fun icon(descriptor: MSBitmapDescriptor?) {
        // A null descriptor passes null to the Google setter, and the change is made on the
        // wrapped options in place.
        gmsMarkerOptions.icon(descriptor?.gmsBitmapDescriptor)
    }

    override fun infoWindowAnchor(x: Float, y: Float): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.infoWindowAnchor(x, y))

    override fun title(title: String?): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.title(title))

    override fun snippet(snippet: String?): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.snippet(snippet))

    override fun draggable(draggable: Boolean): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.draggable(draggable))

    override fun visible(visible: Boolean): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.visible(visible))

    override fun flat(flat: Boolean): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.flat(flat))

    override fun rotation(rotation: Float): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.rotation(rotation))

    override fun alpha(alpha: Float): IMSMarkerOptions = MSMarkerOptions.create(gmsMarkerOptions.alpha(alpha))

}
