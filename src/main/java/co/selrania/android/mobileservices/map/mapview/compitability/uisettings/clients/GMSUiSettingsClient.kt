/*
 * Adapts a Google Maps UiSettings object to the shared IMSUiSettings interface, so callers can
 * switch map controls and gestures on or off without knowing the service host. Every property
 * reads and writes straight through to the wrapped object, so nothing is kept here and a change
 * applies to the live map at once.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.uisettings.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.IMSUiSettings
import com.google.android.gms.maps.UiSettings

class GMSUiSettingsClient(override val gmsUiSettings: UiSettings): IMSUiSettings {

    /**
     * This client exists only for the Google host, so any read of the Huawei settings throws
     * MSUnknownServiceHostException instead of returning a value; callers need to know the host
     * before they ask for a raw object.
     */
    override val hmsUiSettings: com.huawei.hms.maps.UiSettings
        get() = throw MSUnknownServiceHostException("Ui Settings")

    /**
     * Every property below works the same way: the getter and setter forward to the Google
     * property of the same name, with no caching or checks.
     */
    override var isCompassEnabled: Boolean
        get() = gmsUiSettings.isCompassEnabled
        set(value) { gmsUiSettings.isCompassEnabled = value}

    override var isIndoorLevelPickerEnabled: Boolean
        get() = gmsUiSettings.isIndoorLevelPickerEnabled
        set(value) { gmsUiSettings.isIndoorLevelPickerEnabled = value }

    override var isMapToolbarEnabled: Boolean
        get() = gmsUiSettings.isMapToolbarEnabled
        set(value) { gmsUiSettings.isMapToolbarEnabled = value }

    override var isMyLocationButtonEnabled: Boolean
        get() = gmsUiSettings.isMyLocationButtonEnabled
        set(value) { gmsUiSettings.isMyLocationButtonEnabled = value }

    override var isRotateGesturesEnabled: Boolean
        get() = gmsUiSettings.isRotateGesturesEnabled
        set(value) { gmsUiSettings.isRotateGesturesEnabled = value }

    override var isScrollGesturesEnabled: Boolean
        get() = gmsUiSettings.isScrollGesturesEnabled
        set(value) { gmsUiSettings.isScrollGesturesEnabled = value }

    override var isTiltGesturesEnabled: Boolean
        get() = gmsUiSettings.isTiltGesturesEnabled
        set(value) { gmsUiSettings.isTiltGesturesEnabled = value }

    override var isZoomControlsEnabled: Boolean
        get() = gmsUiSettings.isZoomControlsEnabled
        set(value) { gmsUiSettings.isZoomControlsEnabled = value }

    override var isZoomGesturesEnabled: Boolean
        get() = gmsUiSettings.isZoomGesturesEnabled
        set(value) { gmsUiSettings.isZoomGesturesEnabled = value }

}
