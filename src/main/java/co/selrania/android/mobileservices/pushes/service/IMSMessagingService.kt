package co.selrania.android.mobileservices.pushes.service

import android.content.Context
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage

/**
 * Shared callback contract for both push hosts; host services implement it and forward each event
 * to the app's MSMessagingService.
 */
interface IMSMessagingService {
    /**
     * We can access application context here.
     */
    val appContext: Context?

    /**
     * This is an Service so we have context
     */
    val context: Context?

    /**
     * Same as Firebase
     */
    fun onDeletedMessages()

    /**
     * Device registered successfully for Pushes, your can talk to your backend and delivery the token.
     */
    fun onNewToken(token: String)

    /**
     * Same as Firebase
     */
    fun onMessageReceived(message: IMSRemoteMessage)

    /**
     * Called when an upstream message was sent.
     */
    fun onMessageSent(messageId: String)


}
