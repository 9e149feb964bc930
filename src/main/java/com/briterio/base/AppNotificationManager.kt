/*
 * Builds and posts the app's Android notifications: pushes with an optional link or image, and
 * performance reminders with snooze and dismiss actions. Constructing an AppNotificationManager
 * registers the three channels on API 26 and above, so the channel ids passed to the builders
 * exist before any notify call. showPushNotification picks a click target from an item link, a
 * JSON link or the launch intent, tags it with extras under the NOTIFICATION_* keys, and posts it
 * under an id derived from the clock. showReminder posts under the reminder id, with PendingIntent
 * request codes derived from the performance id. The companion's alignTopicForHost trims topic
 * names when the HMS host mode is active.
 */
package com.briterio.base

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.analytics.Analytics
import com.briterio.base.model.api.Api
import com.briterio.base.tabs.MainActivity
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Reminder
import com.briterio.performers.model.service.ReminderService
import com.squareup.picasso.Picasso

import java.io.IOException
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * Channel ids: pushes post on CHANNEL_PUSHES and reminders on CHANNEL_REMINDERS, and
 * createNotificationChannels registers all three.
 */
const val CHANNEL_PUSHES = "push"
const val CHANNEL_REMINDERS = "reminders"
const val CHANNEL_MEDIA = "media"


/**
 * Intent extra keys put on the push click intent, so the opened activity can read that it came
 * from a push, along with the push's id, title, body and source.
 */
const val NOTIFICATION_FROM_PUSH = "Notification.From.PushNotification"
const val NOTIFICATION_FROM_REMINDER = "Notification.From.Reminder"
const val NOTIFICATION_EXTRA_SOURCE = "Notification.Extra.Source"
const val NOTIFICATION_EXTRA_TITLE = "Notification.Extra.Title"
const val NOTIFICATION_EXTRA_BODY = "Notification.Extra.Body"
const val NOTIFICATION_EXTRA_ID = "Notification.Extra.ID"

/**
 * Holds only the context, and every method reads resources and system services through it.
 */
class AppNotificationManager(private val ctx: Context) {

    /**
     * Channels must exist before a notification is posted to them on API 26 and above, so they are
     * registered as soon as the manager is built.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels()
        }
    }

    /**
     * Shows a push notification described by the passed parameters.
     * @param id Id of the notification
     * @param pushTitle Title of the notification; the application name is used when it is empty
     * @param body The description of the notification
     * @param link JSON with the uri and uri_type of the target that should be opened on click
     * @param itemLink item link
     * @param attachment JSON describing an attachment; an image is shown as big picture
     * @param source  A string describing the origin of the notification (e.g. 'push')
     */
    @Throws(IOException::class, JSONException::class)
    fun showPushNotification(
            id: String,
            pushTitle: String?,
            body: String?,
            link: String?,
            itemLink: ItemLink?,
            attachment: String?,
            source: String?) {

        // Nothing is tracked or posted when both title and body are null or empty. A title alone
        // or a body alone is enough to continue.
        if (TextUtils.isEmpty(pushTitle) && TextUtils.isEmpty(body)) {
            return
        }

        // takeIf keeps pushTitle only when it is non-empty. For example, "" or null falls back to
        // the applicationName string.
        val title = pushTitle.takeIf { !TextUtils.isEmpty(pushTitle) }
                ?: ctx.getString(R.string.applicationName)

        // Tracking runs before any parsing or image loading, so the push is counted even if a
        // JSONException or IOException is thrown further down.
        Analytics.getAnalytics()
                .trackPushNotificationReceived(id, title, body ?: "", source ?: "unknown")

        var clickIntent: Intent? = null
        // An item link takes priority. The JSON link is only parsed when itemLink is null.
        if (itemLink != null)
            clickIntent = itemLink!!.getIntent(ctx)

        // A "[]" string counts as no link. getString throws a JSONException when "uri" or
        // "uri_type" is missing, and that exception leaves this method.
        if (itemLink == null && !TextUtils.isEmpty(link) && link != "[]") {
            val linkObj = JSONObject(link!!)
            val uri = linkObj.getString("uri")
            val uriType = linkObj.getString("uri_type")
            // internal_link opens MainActivity with the uri as its data, while link opens whatever
            // handles ACTION_VIEW. Any other type, or a uri that is empty or the text "null",
            // leaves clickIntent null.
            when (uriType) {
                "internal_link" -> if (!TextUtils.isEmpty(uri) && !TextUtils.equals(uri, "null")) {
                    clickIntent = Intent(ctx, MainActivity::class.java)
                    clickIntent!!.data = Uri.parse(uri)
                }
                "link" -> if (!TextUtils.isEmpty(uri) && !TextUtils.equals(uri, "null")) {
                    clickIntent = Intent(Intent.ACTION_VIEW)
                    clickIntent!!.data = Uri.parse(uri)
                }
            }
        }

        // Without a resolved target, a tap falls back to this package's launch intent.
        val intent = clickIntent ?: ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)

        intent!!.putExtra(NOTIFICATION_FROM_PUSH, true)
        intent.putExtra(NOTIFICATION_EXTRA_ID, id)
        intent.putExtra(NOTIFICATION_EXTRA_TITLE, title)
        intent.putExtra(NOTIFICATION_EXTRA_BODY, body)
        intent.putExtra(NOTIFICATION_EXTRA_SOURCE, source)


        // Notification id taken from the last five digits of the current time
        val now = Date().time.toString()
        // For example, a time of 1700000012345 ms gives "12345", which becomes 12345. Ids
        // therefore range from 0 to 99999 and repeat every 100 seconds, and a later push with the
        // same five digits replaces the earlier notification.
        val notiID = (now.substring(
                now.length - 5))
                .toInt()

        // The notification id doubles as request code, so each push keeps its own pending intent
        // with its own id, title and body.
        val pending = PendingIntent.getActivity(ctx, notiID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        val color = ctx.resources.getColor(R.color.main_brand_color)

        var largeIcon: Bitmap? = null

        var bigStyle: NotificationCompat.Style? = null
        // The attachment JSON must contain "type" and "url". Picasso's get() loads synchronously
        // and throws IOException on failure, so this method has to run off the main thread.
        if (!TextUtils.isEmpty(attachment)) {
            val jsonObject = JSONObject(attachment!!)
            val type = jsonObject.getString("type")
            val url = jsonObject.getString("url")
            if (type == "image" && !TextUtils.isEmpty(url)) {
                largeIcon = Picasso.with(ctx).load(url).get()
                // bigLargeIcon(null) hides the large icon in the expanded view, so the picture is
                // not shown twice.
                bigStyle = NotificationCompat.BigPictureStyle()
                        .bigPicture(largeIcon)
                        .bigLargeIcon(null)
            }
        }

        // Without an image attachment, the expanded view shows the full body under the title.
        if (null == bigStyle) {
            bigStyle = NotificationCompat.BigTextStyle()
                    .bigText(body)
                    .setBigContentTitle(title)
        }

        // The large icon is the downloaded image when there is one, otherwise the launcher icon.
        // The lights blink 500 ms on and 1500 ms off in the brand color.
        var builder: NotificationCompat.Builder = NotificationCompat.Builder(ctx, CHANNEL_PUSHES)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(body)
                .setSmallIcon(R.drawable.ico_stat_notify)
                .setLargeIcon(largeIcon ?: BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher))
                .setColor(color)
                .setLights(color, 500, 1500)
                .setStyle(bigStyle)
                .setGroup("notifications")


        if (null != pending) {
            builder = builder.setContentIntent(pending)
        }

        val manager = NotificationManagerCompat.from(ctx)
        val notification = builder.build()
        // Adds the auto-cancel bit, so tapping the notification removes it.
        notification.flags += Notification.FLAG_AUTO_CANCEL

        manager.notify(notiID, notification)
    }

    @TargetApi(26)
    private fun createNotificationChannels() {
        // Repeats the version check, so the NotificationChannel API is never reached below API 26
        // even if the method is called directly.
        if (Build.VERSION.SDK_INT < 26) {
            return
        }

        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Push and reminder channels are high importance with vibration, and reminders also bypass
        // Do Not Disturb. The media channel is low importance without vibration. Re-creating an
        // existing channel id on a later construction leaves the user's settings for that channel
        // in place.
        val pushChannel = NotificationChannel(CHANNEL_PUSHES,
                ctx.getString(R.string.notification_push_channel_name),
                NotificationManager.IMPORTANCE_HIGH)
        pushChannel.enableVibration(true)

        val reminderChannel = NotificationChannel(CHANNEL_REMINDERS,
                ctx.getString(R.string.notification_reminder_channel_name),
                NotificationManager.IMPORTANCE_HIGH)
        reminderChannel.enableVibration(true)
        reminderChannel.setBypassDnd(true)

        val onGoingChannel = NotificationChannel(CHANNEL_MEDIA,
                ctx.getString(R.string.notification_media_channel_name),
                NotificationManager.IMPORTANCE_LOW)
        onGoingChannel.enableVibration(false)

        manager.createNotificationChannels(listOf(pushChannel, reminderChannel, onGoingChannel))
    }

    /**
     * Shows a notification for the passed artist performance and links it to the artist page
     *
     * @param reminder Reminder for which the notification shall be shown
     * @param performance The performance the user wants to be reminded of
     * @param largeIcon Artist cover of the Artist playing at the performance as a high res bitmap
     * for the notification AND for wear
     */
    fun showReminder(reminder: Reminder, performance: Performance, largeIcon: Bitmap?) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Building notification for " +
                "performance ${performance.id} with reminder ${reminder.id}")

        val intent: Intent?
        var contentIntent: PendingIntent? = null

        // Add intent to the artist page if the reminder belongs to this app's child edition
        if (reminder.child_edition == (Api.childEdition(ctx) ?: Api.edition(ctx))) {
            // A tap target is built only when the reminder's child_edition matches the app's child
            // edition, or its edition when there is no child edition. Otherwise contentIntent
            // stays null and tapping the body opens nothing.
            intent = CoreApp.from(ctx).getIntent(ctx,
                    CoreApp.from(ctx).uriBuilder.setPath("artists/${performance.artist_id}")
                            .setParam("tracking", "notification")
                            .setParam("tracking.id", performance.id.toString()).build())

            // Request codes are performance.id * 10 plus 0 for open, 1 for snooze and 2 for
            // dismiss, which keeps the three PendingIntents distinct. For example, id 42 gives
            // 420, 421 and 422. FLAG_UPDATE_CURRENT refreshes their extras on a later reminder for
            // the same performance.
            contentIntent = PendingIntent.getActivity(ctx, performance.id * 10, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // Create snooze and dismiss pending intent
        val snoozeIntent = Intent()
                .setClass(ctx, ReminderService::class.java)
                .putExtra("type", "snooze")
                .putExtra("reminder_id", reminder.id)

        // Snooze and dismiss both start ReminderService, which tells them apart by the "type"
        // extra and finds the reminder by "reminder_id".
        val piSnooze = PendingIntent.getService(ctx, performance.id * 10 + 1,
                snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val dismissIntent = Intent()
                .setClass(ctx, ReminderService::class.java)
                .putExtra("type", "dismiss")
                .putExtra("reminder_id", reminder.id)

        val piDismiss = PendingIntent.getService(ctx, performance.id * 10 + 2,
                dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val title = ctx.getString(R.string.applicationName)

        val messageTemplate = ctx.getString(R.string.notification_reminder_notification_body_onstage)
        // Fills the {artist_name} and {stage_name} placeholders in the template. A missing artist
        // or stage leaves an empty name in place.
        val message = messageTemplate
                .replace("{artist_name}", performance.artist.get()?.name ?: "")
                .replace("{stage_name}", performance.stage.get()?.name ?: "")

        // The same bitmap serves as both the large icon and the wearable background.
        val bitmap = largeIcon
                ?: BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher)
        val color = ctx.resources.getColor(R.color.main_brand_color)

        // Construct a set of wearable extensions
        val wearableExtender = NotificationCompat.WearableExtender()
                .setBackground(bitmap)

        // PRIORITY_MAX, CATEGORY_ALARM, the lights and the default sound govern on devices below
        // API 26. On newer ones, the channel's importance decides how intrusive the notification
        // is.
        val notification = NotificationCompat.Builder(ctx, CHANNEL_REMINDERS)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setSmallIcon(R.drawable.ico_stat_notify)
                .setLargeIcon(bitmap)
                .setColor(color)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setLights(color, 1000, 2000)
                .addAction(R.drawable.ic_snooze, ctx.getString(R.string.reminder_btn_snooze), piSnooze)
                .addAction(R.drawable.ic_dismiss, ctx.getString(R.string.general_alert_btn_dismiss), piDismiss)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title))
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .extend(wearableExtender)
                .build()

        notification.flags += Notification.FLAG_AUTO_CANCEL

        val managerCompat = NotificationManagerCompat.from(ctx)
        // Posting under reminder.id means that a repeated reminder replaces its own earlier
        // notification instead of stacking.
        managerCompat.notify(reminder.id, notification)

    }

    companion object {
        @JvmStatic
        fun alignTopicForHost(topic: String): String {
            // Only in HMS host mode, a topic containing ":" is reduced to the text after its last
            // colon. For example, "a:b:news" becomes "news". Any other topic or mode returns the
            // topic unchanged.
            if (MSCore.getServicesHostMode() == MSHostMode.HUAWEI_HMS) {
                if (topic.contains(":")) {
                    val splitted = topic.split(":")
                    return splitted.lastOrNull() ?: topic
                }
            }
            return topic
        }
    }

}
