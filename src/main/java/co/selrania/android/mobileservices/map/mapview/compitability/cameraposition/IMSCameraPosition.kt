/*
 * Declares the camera state a position wrapper exposes: an optional target plus zoom, tilt and
 * bearing.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.cameraposition

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng

interface IMSCameraPosition {

    val target: MSLatLng?
    val zoom: Float
    val tilt: Float
    val bearing: Float

}
