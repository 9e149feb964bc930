/*
 * Chooses the GMS or HMS helper from the host mode reported by MSCore and wraps it, forwarding
 * every interface call by Kotlin delegation.
 */
package co.selrania.android.mobileservices.core.support

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode

import kotlin.jvm.JvmStatic

class MobileServicesHelper(implementation: IMobileServicesHelper) : IMobileServicesHelper by implementation {
    companion object {
        const val SERVICE_NAME = "Mobile Services Helper"

        /**
         * Each read re-queries the host mode and builds a new wrapper, so a host change shows up
         * on the next access; UNKNOWN throws RuntimeException.
         */
        @JvmStatic
        val instance: IMobileServicesHelper
            get() = when(MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MobileServicesHelper(GMSServicesHelper)
                MSHostMode.HUAWEI_HMS -> MobileServicesHelper(HMSServicesHelper)
                else -> throw RuntimeException("Unable to detect any of required services")
            }
    }

    /**
     * Reads the host mode again at call time, so the label can differ from the mode this wrapper
     * was built for.
     */
    override fun toString(): String = "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"

}
