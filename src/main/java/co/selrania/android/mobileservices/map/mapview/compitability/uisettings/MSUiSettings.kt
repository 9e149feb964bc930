/*
 * Exposes Google or Huawei map UI settings through the common IMSUiSettings interface, choosing
 * the backend client by which factory overload is called.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.uisettings

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.clients.GMSUiSettingsClient
import co.selrania.android.mobileservices.map.mapview.compitability.uisettings.clients.HMSUiSettingsClient

import com.google.android.gms.maps.UiSettings
import com.huawei.hms.maps.UiSettings as HMSUiSettings

class MSUiSettings private constructor(client: IMSUiSettings) : IMSUiSettings by client {
    override fun toString(): String {
        return "Ui Settings on [${MSCore.getServicesHostMode().localizedName}]"
    }

    companion object {
        const val SERVICE_NAME : String = "Ui Settings"
        
        /**
         * Unlike MSProjection, these factories return the backend client directly, so the result
         * is not an MSUiSettings and lacks its host-mode toString.
         */
        @JvmStatic
        fun create(gmsClient: UiSettings): IMSUiSettings = GMSUiSettingsClient(gmsClient)

        @JvmStatic
        fun create(hmsClient: HMSUiSettings): IMSUiSettings = HMSUiSettingsClient(hmsClient)

        @JvmStatic
        fun UiSettings.asMS() = create(this)

        @JvmStatic
        fun HMSUiSettings.asMS() = create(this)
    }
}
