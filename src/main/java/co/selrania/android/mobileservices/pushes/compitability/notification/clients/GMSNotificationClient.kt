package co.selrania.android.mobileservices.pushes.compitability.notification.clients

import android.net.Uri
import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification
import com.google.firebase.messaging.RemoteMessage.Notification as GMSRemoteMessageNotification

/**
 * Thin adapter over the Firebase notification; every value is passed through unchanged except the
 * title arguments.
 */
internal class GMSNotificationClient(private val gmsRemoteMessageNotification: GMSRemoteMessageNotification) : IMSNotification {

    override fun getTitle(): String? {
        return gmsRemoteMessageNotification.title
    }

    override fun getTitleLocalizationKey(): String? {
        return gmsRemoteMessageNotification.titleLocalizationKey
    }

    override fun getTitleLocalizationArgs(): List<String>? {
        // Firebase exposes the arguments as an array; it is converted to a List to match the
        // interface, and a null array stays null.
        return gmsRemoteMessageNotification.titleLocalizationArgs?.toList()
    }

    override fun getBody(): String? {
       return gmsRemoteMessageNotification.body
    }

    override fun getBodyLocalizationKey(): String? {
        return gmsRemoteMessageNotification.bodyLocalizationKey
    }

    override fun getIcon(): String? {
        return gmsRemoteMessageNotification.icon
    }

    override fun getImageUrl(): Uri? {
        // Returns null when the message carries no image.
        return gmsRemoteMessageNotification.imageUrl
    }

    override fun getSound(): String? {
        return gmsRemoteMessageNotification.sound
    }

    override fun getTag(): String? {
        return gmsRemoteMessageNotification.tag
    }

    override fun getColor(): String? {
        return gmsRemoteMessageNotification.color
    }

    override fun getClickedAction(): String? {
        // Firebase calls this clickAction; the interface names it getClickedAction.
        return gmsRemoteMessageNotification.clickAction
    }

    override fun getChannelId(): String? {
        return gmsRemoteMessageNotification.channelId
    }

    override fun getLink(): Uri? {
        return gmsRemoteMessageNotification.link
    }
}
