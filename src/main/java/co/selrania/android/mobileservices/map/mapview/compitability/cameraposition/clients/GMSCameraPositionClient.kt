/*
 * Adapts a Google Maps CameraPosition to IMSCameraPosition so MSCameraPosition can hold it. Each
 * property reads the wrapped object on every access. Zoom, tilt and bearing pass through
 * unchanged, while the target is converted into an MSLatLng.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.clients

import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.IMSCameraPosition
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

import com.google.android.gms.maps.model.CameraPosition

internal class GMSCameraPositionClient(
    private val gmsCameraPosition: CameraPosition
) : IMSCameraPosition {
    override val target: MSLatLng? get() = MSLatLng.create(gmsCameraPosition.target)
    override val zoom: Float get() = gmsCameraPosition.zoom
    override val tilt: Float get() = gmsCameraPosition.tilt
    override val bearing: Float get() = gmsCameraPosition.bearing
}
