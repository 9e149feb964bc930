/*
 * Describes overlay-image options for a map in a form that does not depend on which
 * mobile-services host backs it. Readers expose the current settings, and each setter returns an
 * IMSGroundOverlayOptions so calls can be chained. The native Google and Huawei option objects are
 * also exposed, so the result can be passed to the platform map.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay

import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds

import com.google.android.gms.maps.model.GroundOverlayOptions

interface IMSGroundOverlayOptions {
    /**
     * Only the backing platform's object is usable; the Google-backed client throws from the
     * Huawei accessor.
     */
    val gmsGroundOverlayOptions: GroundOverlayOptions
    val hmsGroundOverlayOptions: com.huawei.hms.maps.model.GroundOverlayOptions

    val location: MSLatLng?

    val width: Float

    val height: Float

    val bounds: MSLatLngBounds?

    val bearing: Float

    val zIndex: Float

    val image: MSBitmapDescriptor

    val visible: Boolean

    val transparency: Float

    val anchorU: Float

    val anchorV: Float

    val clickable: Boolean

    /**
     * An overlay is placed either by these bounds or by an anchor point and size through position.
     */
    fun positionFromBounds(latLngBounds: MSLatLngBounds): IMSGroundOverlayOptions

    fun position(latLng: MSLatLng, width: Float): IMSGroundOverlayOptions

    fun position(latLng: MSLatLng, width: Float, height: Float): IMSGroundOverlayOptions

    fun image(descriptor: MSBitmapDescriptor): IMSGroundOverlayOptions

    fun bearing(bearing: Float): IMSGroundOverlayOptions

    fun zIndex(zIndex: Float): IMSGroundOverlayOptions

    fun visible(visible: Boolean): IMSGroundOverlayOptions

    fun transparency(transparency: Float): IMSGroundOverlayOptions

    fun anchor(anchorU: Float, anchorV: Float): IMSGroundOverlayOptions

    fun clickable(clickable: Boolean): IMSGroundOverlayOptions
}
