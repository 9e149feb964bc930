package co.selrania.android.mobileservices.pushes.compitability.notification

import android.net.Uri
import java.io.Serializable

/**
 * Serializable so a notification can be passed through an Intent or Bundle; implementations must
 * keep only serializable state for that to work.
 */
interface IMSNotification : Serializable {
    /**
     * Get the text notification title sent from the console.
     *
     * @return The text notification title sent from the console.
     */
    fun getTitle(): String?

    /**
     * Get the notification title string based on the string resource.
     *
     * @return The notification title string based on the string resource.
     */
    fun getTitleLocalizationKey(): String?

    /**
     * Get the format arguments of the localized notification title.
     *
     * @return The format arguments of the localized notification title.
     */
    fun getTitleLocalizationArgs(): List<String>?

    /**
     * Get the body text of a notification message sent from the console.
     *
     * @return The body text of a notification message sent from the console.
     */
    fun getBody(): String?

    /**
     * Get the notification body string based on the string resource.
     *
     * @return The notification body string based on the string resource.
     */
    fun getBodyLocalizationKey(): String?

    /**
     * The notification icon sent from the console.
     *
     * @return notification icon.
     */
    fun getIcon(): String?

    /**
     * The picture URL of a notification message sent from the console.
     *
     * @return picture URL.
     */
    fun getImageUrl(): Uri?

    /**
     * The tone sent from the console.
     *
     * @return tone.
     */
    fun getSound(): String?

    /**
     * The notification tag sent from the console.
     *
     * @return notification tag.
     */
    fun getTag(): String?

    /**
     * The notification color sent from the console.
     *
     * @return notification color.
     */
    fun getColor(): String?

    /**
     * The custom action sent from the console.
     *
     * @return custom action.
     */
    fun getClickedAction(): String?

    /**
     * The notification channel ID sent from the console.
     *
     * @return notification channel ID.
     */
    fun getChannelId(): String?

    /**
     * The notification link based on the DeepLink.
     *
     * @return notification link.
     */
    fun getLink(): Uri?
}
