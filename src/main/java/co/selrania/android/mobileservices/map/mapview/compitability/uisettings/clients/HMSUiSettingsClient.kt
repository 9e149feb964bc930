/*
 * Mirrors the Google client for the Huawei host: it wraps a Huawei UiSettings object and forwards
 * every IMSUiSettings property to it. Nothing is stored here, so a change reaches the live map
 * settings at once. Because both clients share one interface, callers can toggle the compass,
 * toolbar or gestures without knowing which host is running.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.uisettings.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.IMSUiSettings
import com.huawei.hms.maps.UiSettings

class HMSUiSettingsClient(override val hmsUiSettings: UiSettings): IMSUiSettings {

    /**
     * No Google settings exist under this host, so any read throws MSUnknownServiceHostException
     * rather than returning a value.
     */
    override val gmsUiSettings: com.google.android.gms.maps.UiSettings
        get() = throw MSUnknownServiceHostException("Ui Settings")

    /**
     * Every property below forwards its getter and setter to the Huawei property of the same name,
     * with no caching or checks.
     */
    override var isCompassEnabled: Boolean
        get() = hmsUiSettings.isCompassEnabled
        set(value) { hmsUiSettings.isCompassEnabled = value }

    override var isIndoorLevelPickerEnabled: Boolean
        get() = hmsUiSettings.isIndoorLevelPickerEnabled
        set(value) { hmsUiSettings.isIndoorLevelPickerEnabled = value }

    override var isMapToolbarEnabled: Boolean
        get() = hmsUiSettings.isMapToolbarEnabled
        set(value) { hmsUiSettings.isMapToolbarEnabled = value }

    override var isMyLocationButtonEnabled: Boolean
        get() = hmsUiSettings.isMyLocationButtonEnabled
        set(value) { hmsUiSettings.isMyLocationButtonEnabled = value }

    override var isRotateGesturesEnabled: Boolean
        get() = hmsUiSettings.isRotateGesturesEnabled
        set(value) { hmsUiSettings.isRotateGesturesEnabled = value }

    override var isScrollGesturesEnabled: Boolean
        get() = hmsUiSettings.isScrollGesturesEnabled
        set(value) { hmsUiSettings.isScrollGesturesEnabled = value }

    override var isTiltGesturesEnabled: Boolean
        get() = hmsUiSettings.isTiltGesturesEnabled
        set(value) { hmsUiSettings.isTiltGesturesEnabled = value }

    override var isZoomControlsEnabled: Boolean
        get() = hmsUiSettings.isZoomControlsEnabled
        set(value) { hmsUiSettings.isZoomControlsEnabled = value }

    override var isZoomGesturesEnabled: Boolean
        get() = hmsUiSettings.isZoomGesturesEnabled
        set(value) { hmsUiSettings.isZoomGesturesEnabled = value }

}
