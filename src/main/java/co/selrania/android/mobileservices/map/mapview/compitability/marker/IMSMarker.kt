/*
 * Defines one marker contract over both Google and Huawei map markers. Callers can read and change
 * a marker's position, look, info window and tag without knowing which map service backs it. Each
 * implementation exposes its own native marker through gmsMarker or hmsMarker.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.marker

import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

import com.google.android.gms.maps.model.Marker

interface IMSMarker {
    val gmsMarker: Marker
    val hmsMarker: com.huawei.hms.maps.model.Marker
    val id: String
    var position: MSLatLng?
    var zIndex: Float
    var title: String
    var snippet: String
    var draggable: Boolean
    var visible: Boolean
    var flat: Boolean
    var rotation: Float
    var alpha: Float
    var tag: Any?

    fun remove()
    fun setIcon(descriptor: MSBitmapDescriptor)
    fun setAnchor(anchorX: Float, anchorY: Float)
    fun setInfoWindowAnchor(infoWindowAnchorX: Float, infoWindowAnchorY: Float)
    fun showInfoWindow()
    fun hideInfoWindow()
    fun isInfoWindowShown(): Boolean
}
