/*
 * Wraps a GMS or HMS remote message behind IMSRemoteMessage, delegating every interface call to a
 * platform client. The create overloads pick that client from the argument's type or, for a
 * Bundle, from the host mode MSCore reports at call time. toString reads the host mode when
 * called, not the mode the message was built under.
 */
package co.selrania.android.mobileservices.pushes.remotemessage

import android.os.Bundle
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.pushes.remotemessage.clients.GMSRemoteMessageClient
import co.selrania.android.mobileservices.pushes.remotemessage.clients.HMSRemoteMessageClient
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.push.RemoteMessage as HMSRemoteMessage
import kotlin.jvm.JvmStatic

/**
 * MSRemoteMessage is the class to use to create [IMSRemoteMessage] instances.
 *
 * @see RemoteMessage
 */
class MSRemoteMessage private constructor(client: IMSRemoteMessage) :
    IMSRemoteMessage by client {
    override fun toString() = "Remote message on [${MSCore.getServicesHostMode().localizedName}]"

    companion object {

        /**
         * Passed to MSUnknownServiceHostException when a Bundle arrives under an unknown host
         * mode.
         */
        const val SERVICE_NAME = "Remote message"

        @JvmStatic
        fun create(gmsRemoteMessage: RemoteMessage): IMSRemoteMessage {
            val message: IMSRemoteMessage = GMSRemoteMessageClient(gmsRemoteMessage)
            return MSRemoteMessage(message)
        }

        @JvmStatic
        fun create(hmsRemoteMessage: HMSRemoteMessage): IMSRemoteMessage {
            val message: IMSRemoteMessage = HMSRemoteMessageClient(hmsRemoteMessage)
            return MSRemoteMessage(message)
        }

        /**
         * Unlike the typed overloads, the Bundle is parsed as whichever platform's message matches
         * the current host mode.
         */
        @JvmStatic
        fun create(bundle: Bundle): IMSRemoteMessage =
            when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSRemoteMessage(GMSRemoteMessageClient(RemoteMessage(bundle)))
                MSHostMode.HUAWEI_HMS -> MSRemoteMessage(HMSRemoteMessageClient(HMSRemoteMessage(bundle)))
                // No platform can be chosen, so creation fails instead of returning a message.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
    }
}
