/*
 * Adapts a Huawei Maps CameraPosition to IMSCameraPosition so MSCameraPosition can hold it. Each
 * property reads the wrapped object on every access. Zoom, tilt and bearing pass through
 * unchanged, while the target is converted into an MSLatLng.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.clients

import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.IMSCameraPosition
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

import com.huawei.hms.maps.model.CameraPosition as HMSCameraPosition

internal class HMSCameraPositionClient(
    private val hmsCameraPosition: HMSCameraPosition
) : IMSCameraPosition {
    override val target: MSLatLng? get() = MSLatLng.create(hmsCameraPosition.target)
    override val zoom: Float get() = hmsCameraPosition.zoom
    override val tilt: Float get() = hmsCameraPosition.tilt
    override val bearing: Float get() = hmsCameraPosition.bearing
}
