/*
 * Supplies the instance-ID service for the host platform that MSCore reports. It picks the
 * Firebase or Huawei client and delegates every IMSInstanceId call to it. The last built instance
 * is remembered only through a WeakReference set in init. Once nothing else holds that instance,
 * the next getInstance call builds a fresh one and reads the host mode again.
 */
package co.selrania.android.mobileservices.pushes.instanceid

import android.content.Context
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.pushes.instanceid.clients.GMSInstanceIdClient
import co.selrania.android.mobileservices.pushes.instanceid.clients.HMSInstanceIdClient
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

class MSInstanceId private constructor(client: IMSInstanceId) : IMSInstanceId by client {

    companion object {

        const val SERVICE_NAME = "MS Instance ID"

        private var instance: WeakReference<MSInstanceId>? = null

        @JvmStatic
        fun getInstance(context: Context) : IMSInstanceId {
            return MSInstanceId.instance?.get() ?: createInstanceIdClient(context)
        }

        private fun createInstanceIdClient(context: Context) : MSInstanceId {
            return when(MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> {
                    MSInstanceId(GMSInstanceIdClient())
                }
                MSHostMode.HUAWEI_HMS -> {
                    MSInstanceId(HMSInstanceIdClient(context))
                }
                MSHostMode.UNKNOWN -> {
                    // An unknown host throws before any instance is constructed, so the cached
                    // reference is left unchanged.
                    throw MSUnknownServiceHostException(SERVICE_NAME)
                }
            }
        }
    }

    init {
        // Every construction replaces the cached reference.
        MSInstanceId.instance = WeakReference(this)
    }

    override fun toString(): String {
        return "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"
    }
}
