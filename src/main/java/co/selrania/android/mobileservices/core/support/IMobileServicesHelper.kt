/*
 * Common contract that both host-specific helpers implement and that MobileServicesHelper
 * delegates to.
 */
package co.selrania.android.mobileservices.core.support

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

interface IMobileServicesHelper {
    fun getAppId(context: Context): String?

    fun makeServicesAvailable(activity: Activity)

    /**
     * The null default applies only to calls made through this interface type.
     */
    fun createErrorDialog(activity: Activity, errorCode: Int, requestCode: Int, onCancelListener: DialogInterface.OnCancelListener? = null) : Dialog
}
