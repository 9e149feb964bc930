/*
 * Takes a snapshot of a Huawei RemoteMessage.Notification when it is built. Every field is copied
 * into a stored value, and each getter hands back its copy without reading the Huawei object
 * again. Absent fields remain null, and the two Uri getters parse their stored text anew on every
 * call.
 */
package co.selrania.android.mobileservices.pushes.compitability.notification.clients

import android.net.Uri
import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification
import com.huawei.hms.push.RemoteMessage.Notification as HMSRemoteMessageNotification

internal class HMSNotificationClient(hmsRemoteMessageNotification: HMSRemoteMessageNotification) : IMSNotification {

    // The values are copied out of the Huawei notification, which is not serializable, so this
    // client can travel through an Intent or Bundle; the Uris are kept as text for the same reason.
    private val title = hmsRemoteMessageNotification.title
    private val titleLocalizationKey = hmsRemoteMessageNotification.titleLocalizationKey
    /**
     * Copied into a List a single time; null stays null, and an empty array becomes an empty list.
     */
    private val titleLocalizationArgs = hmsRemoteMessageNotification.titleLocalizationArgs?.toList()
    private val body = hmsRemoteMessageNotification.body
    private val bodyLocalizationKey = hmsRemoteMessageNotification.bodyLocalizationKey
    private val icon = hmsRemoteMessageNotification.icon
    /**
     * Kept as text through toString. The safe call means a missing image is stored as null and not
     * as the string "null".
     */
    private val imageUrl = hmsRemoteMessageNotification.imageUrl?.toString()
    private val sound = hmsRemoteMessageNotification.sound
    private val tag = hmsRemoteMessageNotification.tag
    private val color = hmsRemoteMessageNotification.color
    private val clickAction = hmsRemoteMessageNotification.clickAction
    private val channelId = hmsRemoteMessageNotification.channelId
    private val link = hmsRemoteMessageNotification.link?.toString()

    override fun getTitle(): String? {
        return title
    }

    override fun getTitleLocalizationKey(): String? {
        return titleLocalizationKey
    }

    override fun getTitleLocalizationArgs(): List<String>? {
        return titleLocalizationArgs
    }

    override fun getBody(): String? {
        return body
    }

    override fun getBodyLocalizationKey(): String? {
        return bodyLocalizationKey
    }

    override fun getIcon(): String? {
        return icon
    }

    override fun getImageUrl(): Uri? {
        // Each call builds a fresh Uri. Uri.parse accepts any text without checking it, so the
        // stored value round-trips as given.
        return imageUrl?.let { Uri.parse(it) }
    }

    override fun getSound(): String? {
        return sound
    }

    override fun getTag(): String? {
        return tag
    }

    override fun getColor(): String? {
        return color
    }

    /**
     * Answers from the clickAction field even though the method name differs.
     */
    override fun getClickedAction(): String? {
        return clickAction
    }

    override fun getChannelId(): String? {
        return channelId
    }

    override fun getLink(): Uri? {
        return link?.let { Uri.parse(it) }
    }
}
