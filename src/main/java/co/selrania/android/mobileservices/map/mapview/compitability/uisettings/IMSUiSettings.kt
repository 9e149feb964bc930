/*
 * Declares map controls and gestures as read-write boolean properties, beside the GMS and HMS
 * settings objects.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.uisettings

/**
 * Map controls and gestures, over the GMS or HMS UiSettings of the map.
 */
interface IMSUiSettings {
    val gmsUiSettings: com.google.android.gms.maps.UiSettings
    val hmsUiSettings: com.huawei.hms.maps.UiSettings

    /**
     * Each switch is a var, so an implementation must supply both a getter and a setter.
     */
    var isCompassEnabled: Boolean
    var isIndoorLevelPickerEnabled: Boolean
    var isMapToolbarEnabled: Boolean
    var isMyLocationButtonEnabled: Boolean
    var isRotateGesturesEnabled: Boolean
    var isScrollGesturesEnabled: Boolean
    var isTiltGesturesEnabled: Boolean
    var isZoomControlsEnabled: Boolean
    var isZoomGesturesEnabled: Boolean
}
