/*
 * Picks a messaging client for the current services host and wraps it, forwarding every
 * IMSMessaging call to it through Kotlin delegation. create reuses the last built wrapper while
 * the weak reference still holds it, and otherwise builds a new one. The init block records each
 * new wrapper so that later calls can find it. Once no caller keeps the wrapper, it can be garbage
 * collected, and the next create builds a fresh client.
 */
package co.selrania.android.mobileservices.pushes.messaging

import android.content.Context

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.mobileservices.pushes.messaging.clients.GMSMessagingClient
import co.selrania.android.mobileservices.pushes.messaging.clients.HMSMessagingClient

import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.push.HmsMessaging

import java.lang.ref.WeakReference

/**
 * The main class to control your push messages on Android.
 */
class MSMessaging private constructor(delegate: IMSMessaging): IMSMessaging by delegate {

    companion object {

        const val SERVICE_NAME = "Mobile Services Messaging"

        /**
         * Written only by init, so it holds the most recently constructed wrapper.
         */
        private var instance: WeakReference<IMSMessaging>? = null

        /**
         * @return the existing [MSMessaging] object, or a new one for the current services host.
         */
        @JvmStatic
        fun create(context: Context): IMSMessaging {
            instance?.get()?.let { return it }
            return createMessagingClient(context)
        }

        private fun createMessagingClient(context: Context): IMSMessaging {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> {
                    MSMessaging(GMSMessagingClient(FirebaseMessaging.getInstance()))
                }
                MSHostMode.HUAWEI_HMS -> {
                    // The Huawei client also needs an instance-ID client from MSPushes.
                    MSMessaging(HMSMessagingClient(HmsMessaging.getInstance(context), MSPushes.getInstanceId(context)))
                }
                // Hosts with no messaging service fail here, and the exception names this service.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }
    }

    override fun toString(): String {
        // The host mode is read each time toString is called, not when the client was created.
        return "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"
    }

    init {
        instance = WeakReference(this)
    }
}
