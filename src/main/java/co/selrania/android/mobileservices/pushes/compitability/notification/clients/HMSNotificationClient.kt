package co.selrania.android.mobileservices.pushes.compitability.notification.clients

import android.net.Uri
import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification
import com.huawei.hms.push.RemoteMessage.Notification as HMSRemoteMessageNotification

/**
 * Thin adapter over the Huawei notification; it mirrors GMSNotificationClient so both providers
 * answer the interface the same way.
 */
internal class HMSNotificationClient(private val hmsRemoteMessageNotification: HMSRemoteMessageNotification) : IMSNotification {

    override fun getTitle(): String? {
        return hmsRemoteMessageNotification.title
    }

    override fun getTitleLocalizationKey(): String? {
        return hmsRemoteMessageNotification.titleLocalizationKey
    }

    override fun getTitleLocalizationArgs(): List<String>? {
        // The Huawei arguments come as an array and are turned into a List; null stays null rather
        // than becoming empty.
        return hmsRemoteMessageNotification.titleLocalizationArgs?.toList()
    }

    override fun getBody(): String? {
        return hmsRemoteMessageNotification.body
    }

    override fun getBodyLocalizationKey(): String? {
        return hmsRemoteMessageNotification.bodyLocalizationKey
    }

    override fun getIcon(): String? {
        return hmsRemoteMessageNotification.icon
    }

    override fun getImageUrl(): Uri? {
        return hmsRemoteMessageNotification.imageUrl
    }

    override fun getSound(): String? {
        return hmsRemoteMessageNotification.sound
    }

    override fun getTag(): String? {
        return hmsRemoteMessageNotification.tag
    }

    override fun getColor(): String? {
        return hmsRemoteMessageNotification.color
    }

    override fun getClickedAction(): String? {
        // Huawei calls this clickAction; the interface names it getClickedAction.
        return hmsRemoteMessageNotification.clickAction
    }

    override fun getChannelId(): String? {
        return hmsRemoteMessageNotification.channelId
    }

    override fun getLink(): Uri? {
        // Returns null when no deep link was sent.
        return hmsRemoteMessageNotification.link
    }
}
