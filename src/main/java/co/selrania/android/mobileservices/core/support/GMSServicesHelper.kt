/*
 * Google Play services implementation of the helper contract: reads the app id from resources and
 * delegates availability prompts and error dialogs to GoogleApiAvailability.
 */
package co.selrania.android.mobileservices.core.support

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

import co.selrania.android.mobileservices.core.R

import com.google.android.gms.common.GoogleApiAvailability

object GMSServicesHelper : IMobileServicesHelper {
    /**
     * The google_app_id string resource must exist, or getString throws.
     */
    override fun getAppId(context: Context): String
            = context.getString(R.string.google_app_id)

    override fun makeServicesAvailable(activity: Activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity)
    }

    /**
     * The non-null assertion throws NullPointerException whenever the library returns no dialog
     * for the given error code.
     */
    override fun createErrorDialog(activity: Activity, errorCode: Int, requestCode: Int, onCancelListener: DialogInterface.OnCancelListener?): Dialog
            = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, requestCode, onCancelListener)!!
}
