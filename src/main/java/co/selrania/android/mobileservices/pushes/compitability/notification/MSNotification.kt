/*
 * Wraps a Firebase or Huawei push notification behind IMSNotification. Each create overload picks
 * the matching platform client, and the class forwards every interface call to that client through
 * Kotlin delegation. A null notification gives null instead of an empty wrapper.
 */
package co.selrania.android.mobileservices.pushes.compitability.notification

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.pushes.compitability.notification.clients.GMSNotificationClient
import co.selrania.android.mobileservices.pushes.compitability.notification.clients.HMSNotificationClient
import com.google.firebase.messaging.RemoteMessage.Notification as GMSRemoteMessageNotification
import com.huawei.hms.push.RemoteMessage.Notification as HMSRemoteMessageNotification
import kotlin.jvm.JvmStatic

/**
 * The delegate is stored inside the wrapper, so serializing the wrapper also serializes the client
 * it was built with.
 */
class MSNotification constructor(client: IMSNotification) : IMSNotification by client {

    companion object {

        const val SERVICE_NAME = "Mobile Services RemoteMessage.Notification"

        /**
         * Wraps the given Firebase notification in a new IMSNotification instance.
         *
         * @param notification [GMSRemoteMessageNotification]
         */
        @JvmStatic
        fun create(notification: GMSRemoteMessageNotification?) : IMSNotification? {
            return if (notification != null)
                MSNotification(GMSNotificationClient(notification))
            else null
        }

        /**
         * Wraps the given Huawei notification in a new IMSNotification instance.
         *
         * @param notification [HMSRemoteMessageNotification]
         */
        @JvmStatic
        fun create(notification: HMSRemoteMessageNotification?) : IMSNotification? {
            return if (notification != null)
                MSNotification(HMSNotificationClient(notification))
            else null
        }
    }

    override fun toString(): String {
        // The host mode is read from MSCore when this is called, not taken from the client that
        // was passed in.
        return "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"
    }
}
