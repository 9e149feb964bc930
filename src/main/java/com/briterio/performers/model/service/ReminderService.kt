/*
 * Handles reminder alarm intents as a short-lived foreground service. Each start first creates the
 * notification channel if needed and posts a placeholder notification, then branches on the "type"
 * extra. Dismiss cancels the notification whose id equals the reminder id. Snooze cancels it and
 * asks ReminderDataProvider to schedule the reminder again. Any other type loads the reminder and
 * its performance from the edition database, fetches the artist's lineup image in the background,
 * and posts the reminder through the app notification manager. Every path except a missing
 * reminder id ends with stopSelf.
 */
package com.briterio.performers.model.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.repository.PerformanceRepository
import com.briterio.performers.model.provider.ReminderDataProvider
import com.squareup.picasso.Picasso

class ReminderService : Service() {

    /**
     * Id under which the placeholder notification is posted on every start.
     */
    val NOTIFICATION_ID = 235

    /**
     * Channel for the placeholder notification; createNotificationChannel creates it before the
     * notification is built.
     */
    private val channelID = "CROWDCONNECTED_CHANNEL"

    /**
     * Binding is not supported, so the service can only be driven through start intents.
     */
    override fun onBind(intent: Intent?): Nothing? {
        return null;
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // On API 26 and above the channel must exist before startForeground, or the placeholder
        // notification cannot be shown.
        createNotificationChannel()

        // we need to start in ForegroundService mode.
        val builder = NotificationCompat.Builder(this, channelID)
        builder.setContentTitle(getString(R.string.notification_crowdconnected_title))
        builder.setSmallIcon(R.drawable.ico_stat_notify)
        // startForeground runs before any branching, so every start is promoted to foreground
        // first, including starts that stop right away.
        startForeground(NOTIFICATION_ID, builder.build())

        val context: Context = this
        // A missing or unknown type falls through to the alarm path, so a null extra shows the
        // reminder.
        val type = intent.getStringExtra("type")
        if (type == "dismiss") {
            onReceivedDismiss(context, intent)
        } else if (type == "snooze") {
            onReceivedSnooze(context, intent)
        } else {
            onReceivedNotification(context, intent)
        }

        // With START_NOT_STICKY the system does not restart a killed service with a null intent,
        // which keeps the non-null intent parameter valid.
        return START_NOT_STICKY
    }

    private fun onReceivedDismiss(context: Context, intent: Intent) {
        // If the extra is absent, the id defaults to -1.
        val reminderId = intent.getIntExtra("reminder_id", -1)

        ServiceProvider.get(LoggingService::class.java).log(this, "Received dismiss for reminder ${reminderId}")

        // cancel reminder
        NotificationManagerCompat.from(context).cancel(reminderId)

        stopSelf()
    }

    private fun onReceivedSnooze(context: Context, intent: Intent) {
        val reminderId = intent.getIntExtra("reminder_id", -1)

        ServiceProvider.get(LoggingService::class.java).log(this, "Received snooze for reminder ${reminderId}")

        // cancel current reminder
        NotificationManagerCompat.from(context).cancel(reminderId)

        // find current reminder
        val reminder = DataProviders.from(context).get(ReminderDataProvider::class.java)!!.find(reminderId)
        // When no reminder matches the id, nothing is rescheduled and the service still stops.
        if (reminder != null) {
            // Rescheduling is delegated to the provider, with its flag set to true.
            DataProviders.from(context).get(ReminderDataProvider::class.java)!!.scheduleReminder(context, reminder, true)
        }
        stopSelf()
    }

    private fun onReceivedNotification(context: Context, intent: Intent) {
        val reminderId = intent.getIntExtra("reminder_id", -1)

        ServiceProvider.get(LoggingService::class.java).log(this, "Alarm received for reminder ${reminderId}")

        // Without a reminder id there is nothing to look up, so the method returns before touching
        // the provider.
        if (reminderId == -1) {
            return
        }

        val reminder = DataProviders.from(context).get(ReminderDataProvider::class.java)!!.find(reminderId)
        if (reminder != null) {

            ServiceProvider.get(LoggingService::class.java).log(this, "Alarm received for performance ${reminder.performance_id}")

            // show the reminder
            DatabaseStorage
                    .getDatabase(context, reminder.child_edition, CoreApp.from(context).getCurrentLocale())
                    .getRepository(Performance::class.java)
                    .let {
                        // The generic repository is cast to PerformanceRepository to reach select;
                        // any other repository type throws ClassCastException here.
                        it as PerformanceRepository
                        // The repository key is the performance id as a string; if no performance
                        // matches, nothing is shown and the service stops.
                        it.select(reminder.performance_id.toString())?.let { performance ->
                            ServiceProvider.get(LoggingService::class.java).log(this, "Alarm received for performance at ${performance.start_time!!}")
                            // Picasso's get() blocks, so the image is fetched on a background
                            // thread, and the notification is posted from onPostExecute on the
                            // main thread.
                            object : AsyncTask<Void, Void, Bitmap?>() {
                                override fun doInBackground(vararg params: Void?): Bitmap? {
                                    return try {
                                        // Any exception here yields null, including a missing
                                        // lineup image hitting the !! operator, so the reminder is
                                        // still shown without a picture.
                                        Picasso.with(context)
                                                .load(performance.artist.get().lineup_image!!.getUrl(-1))
                                                .error(R.drawable.img_thumbs_artist_bigger)
                                                .priority(Picasso.Priority.HIGH)
                                                .get()
                                    } catch (e: Exception) {
                                        null
                                    }
                                }

                                override fun onPostExecute(result: Bitmap?) {
                                    CoreApp.from(context).notificationManager.showReminder(reminder, performance, result)
                                    // The service stops only after the notification is posted,
                                    // which keeps it alive for the whole image fetch.
                                    stopSelf()
                                }
                            }.execute()
                        } ?: stopSelf()
                    }
        } else {
            stopSelf()
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when it is absent, so it is not recreated on every start.
        if (notificationManager.getNotificationChannel(channelID) == null) {
            // IMPORTANCE_MIN keeps the placeholder notification as unobtrusive as the system
            // allows.
            val channel = NotificationChannel(channelID, getString(R.string.notification_crowdconnected_channel_name), NotificationManager.IMPORTANCE_MIN)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
