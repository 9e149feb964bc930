/*
 * Copies each field of a Firebase RemoteMessage.Notification into a plain value at construction,
 * and every getter returns that copy, so later reads never touch the source object. Fields missing
 * from the message stay null. The two Uri getters rebuild their value from stored text on each
 * call.
 */
package co.selrania.android.mobileservices.pushes.compitability.notification.clients

import android.net.Uri
import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification
import com.google.firebase.messaging.RemoteMessage.Notification as GMSRemoteMessageNotification

internal class GMSNotificationClient(gmsRemoteMessageNotification: GMSRemoteMessageNotification) : IMSNotification {

    // The values are copied out of the Firebase notification, which is not serializable, so this
    // client can travel through an Intent or Bundle; the Uris are kept as text for the same reason.
    private val title = gmsRemoteMessageNotification.title
    private val titleLocalizationKey = gmsRemoteMessageNotification.titleLocalizationKey
    /**
     * The array is turned into a List once; a null array stays null and an empty array gives an
     * empty list.
     */
    private val titleLocalizationArgs = gmsRemoteMessageNotification.titleLocalizationArgs?.toList()
    private val body = gmsRemoteMessageNotification.body
    private val bodyLocalizationKey = gmsRemoteMessageNotification.bodyLocalizationKey
    private val icon = gmsRemoteMessageNotification.icon
    /**
     * Stored with toString so getImageUrl can parse it back; the safe call keeps a missing image
     * as null rather than the text "null".
     */
    private val imageUrl = gmsRemoteMessageNotification.imageUrl?.toString()
    private val sound = gmsRemoteMessageNotification.sound
    private val tag = gmsRemoteMessageNotification.tag
    private val color = gmsRemoteMessageNotification.color
    private val clickAction = gmsRemoteMessageNotification.clickAction
    private val channelId = gmsRemoteMessageNotification.channelId
    private val link = gmsRemoteMessageNotification.link?.toString()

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
        // Uri.parse does not validate its input, so the stored text comes back unchanged, and each
        // call returns a new Uri object.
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
     * The getter name follows the interface and differs from the field it returns.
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
