/*
 * Huawei implementation of the helper contract: reads the app id from the AGConnect config and
 * builds error dialogs through HuaweiApiAvailability.
 */
package co.selrania.android.mobileservices.core.support

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.api.HuaweiApiAvailability

object HMSServicesHelper : IMobileServicesHelper {
    /**
     * Path key looked up in the AGConnect services configuration.
     */
    private const val AG_APP_ID = "client/app_id"

    /**
     * Returns null when the config has no value at this key.
     */
    override fun getAppId(context: Context): String?
            = AGConnectServicesConfig.fromContext(context).getString(AG_APP_ID)

    /**
     * No prompt is shown on this host.
     */
    override fun makeServicesAvailable(activity: Activity) { }

    override fun createErrorDialog(activity: Activity, errorCode: Int, requestCode: Int, onCancelListener: DialogInterface.OnCancelListener?): Dialog
            = HuaweiApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode, onCancelListener)
}
