/*
 * Adapts a Firebase RemoteMessage to IMSRemoteMessage so shared push code can read a message
 * without knowing the provider. Each getter reads the wrapped message at the time of the call and
 * caches nothing. Only the notification is converted, into the library's own notification type
 * through MSNotification.create.
 */
package co.selrania.android.mobileservices.pushes.remotemessage.clients

import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification
import co.selrania.android.mobileservices.pushes.compitability.notification.MSNotification
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import com.google.firebase.messaging.RemoteMessage

class GMSRemoteMessageClient(private val gmsRemoteMessage: RemoteMessage) :
    IMSRemoteMessage {

    override fun getFrom(): String? = gmsRemoteMessage.from

    override fun getTo(): String? = gmsRemoteMessage.to

    override fun getMessageId(): String? = gmsRemoteMessage.messageId

    /**
     * Passes the Firebase data map through unchanged, unlike the Huawei client, which has to parse
     * a JSON string.
     */
    override fun getData(): MutableMap<String, String> = gmsRemoteMessage.data

    override fun getMessageType(): String? = gmsRemoteMessage.messageType

    override fun getPriority(): Int = gmsRemoteMessage.priority

    override fun getNotification(): IMSNotification? =
        MSNotification.create(gmsRemoteMessage.notification)

    override fun getOriginalPriority(): Int = gmsRemoteMessage.originalPriority

    override fun getSentTime(): Long = gmsRemoteMessage.sentTime

    override fun getCollapseKey(): String? = gmsRemoteMessage.collapseKey

    override fun getTtl(): Int? = gmsRemoteMessage.ttl

}
