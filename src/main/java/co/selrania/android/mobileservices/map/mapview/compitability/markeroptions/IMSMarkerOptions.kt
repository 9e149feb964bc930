/*
 * Describes marker options in one form for both map backends. Each implementation exposes the
 * wrapped Google or Huawei options object. It reads marker settings back through read-only
 * properties and updates them through builder-style methods that return an IMSMarkerOptions, so
 * calls can be chained.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.markeroptions

import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

import com.google.android.gms.maps.model.MarkerOptions
import com.huawei.hms.maps.model.MarkerOptions as HMSMarkerOptions

interface IMSMarkerOptions {
    /**
     * These give the backend-specific object directly, and an implementation may throw for the
     * backend it does not wrap, as the Google client does for hmsMarkerOptions.
     */
    val gmsMarkerOptions: MarkerOptions
    val hmsMarkerOptions: HMSMarkerOptions
    val position: MSLatLng?
    val title: String?
    val snippet: String
    val anchorU: Float
    val anchorV: Float
    val draggable: Boolean
    val visible: Boolean
    val flat: Boolean
    val rotation: Float
    val infoWindowAnchorU: Float
    val infoWindowAnchorV: Float
    val alpha: Float
    val icon: MSBitmapDescriptor?
    val zIndex: Float

    fun position(position: MSLatLng): IMSMarkerOptions

    fun zIndex(index: Float): IMSMarkerOptions

    fun anchor(u: Float, v: Float): IMSMarkerOptions

    /**
     * Unlike the other setters this returns nothing, so it ends a call chain.
     */
    fun icon(descriptor: MSBitmapDescriptor?)

    fun infoWindowAnchor(x: Float, y: Float): IMSMarkerOptions

    fun title(title: String?): IMSMarkerOptions

    fun snippet(snippet: String?): IMSMarkerOptions

    fun draggable(draggable: Boolean): IMSMarkerOptions

    fun visible(visible: Boolean): IMSMarkerOptions

    fun flat(flat: Boolean): IMSMarkerOptions

    fun rotation(rotation: Float): IMSMarkerOptions

    fun alpha(alpha: Float): IMSMarkerOptions
}
