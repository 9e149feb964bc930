package co.selrania.android.mobileservices.pushes

import android.content.Context
import co.selrania.android.mobileservices.pushes.instanceid.IMSInstanceId
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceId
import co.selrania.android.mobileservices.pushes.messaging.IMSMessaging
import co.selrania.android.mobileservices.pushes.messaging.MSMessaging
import co.selrania.android.mobileservices.pushes.service.MSMessagingService

/**
 * Responsible to provide all push messaging related functionality (Firebase Cloud Messaging / Huawei Push Kit).
 */
object MSPushes {

    /**
     * Holds the single app-registered service; it stays null until registerAppMessagingService is
     * called, and a later call replaces the earlier one.
     */
    @get:JvmName("messagingServiceValue")
    internal var messagingService: MSMessagingService? = null

    internal fun getMessagingService() = messagingService

    /**
     * Provides MS InstanceId functionality, which will be the unique id of the device/user
     *
     * @param context Context needed to create FCM/HMS service client instance
     * @return [MSInstanceId]
     */
    @JvmStatic
    fun getInstanceId(context: Context) : IMSInstanceId {
        // Returns the cached instance while it is still reachable, otherwise builds a new one for
        // the current host mode.
        return MSInstanceId.getInstance(context)
    }

    /**
     * Provides Messaging functionality
     *
     * @param context Context needed to create FCM/HMS service client instance
     * @return [IMSMessaging]
     */
    @JvmStatic
    fun getMessaging(context: Context) : IMSMessaging {
        // Unlike getInstanceId, this goes through create, so nothing here suggests the result is
        // cached between calls.
        return MSMessaging.create(context)
    }

    /**
     * Must be used by the applications to register the Push Provider messaging service (FCM/HMS/...)
     *
     * @param service [MSMessagingService]
     */
    @JvmStatic
    fun registerAppMessagingService(service: MSMessagingService) {
        MSPushes.messagingService = service
    }
}
