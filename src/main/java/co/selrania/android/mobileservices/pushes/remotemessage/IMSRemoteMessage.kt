package co.selrania.android.mobileservices.pushes.remotemessage

import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification

/**
 * IMSRemoteMessage, as the name suggest, is the interface for handling a received remote Notifications.
 *
 * @see RemoteMessage
 */
interface IMSRemoteMessage {
    /**
     * @return a [String] of the MessageId that stems from either GMS or HMS mobile services.
     */
    fun getMessageId(): String?

    /**
     * @return a [String] of the MessageType that stems from either GMS or HMS mobile services.
     */
    fun getMessageType(): String?

    /**
     * @return a [String] of the From field that stems from either GMS or HMS mobile services.
     */
    fun getFrom(): String?

    /**
     * @return a [String] of the To field that stems from either GMS or HMS mobile services.
     */
    fun getTo(): String?

    /**
     * @return a [Long] of the SentTime that stems from either GMS or HMS mobile services.
     */
    fun getSentTime(): Long

    /**
     * @return an [IMSNotification] of the received notification, which stems from either GMS or HMS mobile services.
     */
    fun getNotification(): IMSNotification?

    /**
     * @return an [Int] of the priority of the received notification, which stems from either GMS or HMS mobile services.
     */
    fun getPriority(): Int

    /**
     * @return an [Int] of the originalPriority of the received notification, which stems from either GMS or HMS mobile services.
     */
    fun getOriginalPriority(): Int

    /**
     * @return a [String] of the collapseKey of the received notification, which stems from either GMS or HMS mobile services.
     */
    fun getCollapseKey(): String?

    /**
     * @return an [Int] of the interval the Android.notifications last, which stems from either GMS or HMS  mobile services.
     */
    fun getTtl(): Int?

    /**
     * @return a [Map] of the data field of the received notification.
     */
    fun getData(): Map<String, String>
}
