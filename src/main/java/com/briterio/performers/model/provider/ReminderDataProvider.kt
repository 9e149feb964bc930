/*
 * Keeps the stored performance reminders and their AlarmManager alarms in step with the user's
 * favorites. syncRemindersWithData cancels and deletes every stored reminder, then rebuilds one
 * per favourited performance in each edition. createReminders replaces any reminder for a
 * performance, stores a new one when the start time is still ahead, and schedules an alarm a lead
 * time before that start. Cancelling works by building the same PendingIntent again from the
 * reminder's id, so a reminder's alarm must be cancelled while its row still exists.
 */
package com.briterio.performers.model.provider

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.database.entity.Edition
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Reminder
import com.briterio.performers.model.database.repository.ArtistRepository
import com.briterio.performers.model.database.repository.PerformanceRepository
import com.briterio.performers.model.database.repository.ReminderRepository
import com.briterio.performers.model.service.ReminderService

class ReminderDataProvider : DBDataProvider() {

    /**
     * Reminders are always read from and written to the database named "global", whichever edition
     * is current, so one table spans every edition.
     */
    private fun getReminderRepo(): ReminderRepository {
        return DatabaseStorage.getDatabase(context, "global", null)
            .getRepository(Reminder::class.java) as ReminderRepository
    }

    /**
     * A getter, so the repository is fetched from the current database on each access;
     * getPendingIntent uses it for the artist name.
     */
    private val artistRepository: ArtistRepository
        get() = DatabaseStorage.get(context).getRepository(Artist::class.java) as ArtistRepository

    fun find(reminderId: Int): Reminder? {
        return getReminderRepo().findById(reminderId.toString())
    }

    /**
     * Alarms are cancelled before deleteAll, because each cancel rebuilds its PendingIntent from a
     * stored reminder's id and artist.
     */
    fun syncRemindersWithData() {
        // Unschedule reminders
        val reminderRepo = getReminderRepo()
        val reminders = reminderRepo.findAll()
        if (reminders != null && reminders.size != 0) {
            for (reminder in reminders) {
                unscheduleReminder(context, reminder)
            }
        }

        reminderRepo.deleteAll()

        val editionDataProvider = DataProviders.from(context).get(EditionDataProvider::class.java)
        val favoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider::class.java)

        // With child editions, each child's route_identifier is used and nulls are dropped;
        // otherwise only the parent's own identifier is used; with no parent edition, editions
        // stays null and nothing is created.
        var editions: List<String>? = null
        val childEditions = editionDataProvider.getParentEdition()?.children
        if(editionDataProvider.getParentEdition() != null && !childEditions.isNullOrEmpty()) {
            editions = childEditions.mapNotNull { it?.route_identifier }
        } else {
            editions = editionDataProvider.getParentEdition()?.route_identifier?.let { listOf(it) }
        }

        if(editions != null) {
            for (childEdition in editions) {
                // Each edition has its own favorites set and its own database, opened with the
                // current locale, so each favourite is looked up only in its own edition.
                val favoritesSet = favoritesDataProvider.getEditionFavorites(childEdition)

                // Create reminders for performances
                val performanceRepo = DatabaseStorage
                    .getDatabase(context, childEdition, CoreApp.from(context).currentLocale)
                    .getRepository(Performance::class.java) as PerformanceRepository

                for (performanceId in favoritesSet) {
                    // Favourites whose performance is missing from that edition's database are
                    // skipped.
                    val performance = performanceRepo.select(performanceId)
                    if (performance != null) {
                        // Passing childEdition overrides the default Api.childEdition, so the
                        // reminder records the edition being iterated.
                        createReminders(performance, childEdition)
                    }
                }
            }
        }
    }

    /**
     * The performance is looked up in the current database from DatabaseStorage.get, not in a
     * given edition's database.
     */
    fun createReminders(performanceId: Int) {
        val performanceRepository = DatabaseStorage.get(context).getRepository(Performance::class.java) as PerformanceRepository
        val performance = performanceRepository.select(performanceId.toString())
        createReminders(performance)
    }

    /**
     * removeReminders runs first, so repeated calls leave at most one reminder per performance; a
     * performance whose start_time equals its end_time gets none, though its old reminder is still
     * removed.
     */
    fun createReminders(performance: Performance, childEdition: String? = Api.childEdition(context)) {
        // Cancel any existing reminders
        removeReminders(performance)

        if (!TextUtils.equals(performance.start_time, performance.end_time)) {
            try {
                // Create a reminder
                val reminder = Reminder()
                // artist_id is a string on Performance; null or non-numeric becomes -1, so "42"
                // gives 42 and "abc" gives -1.
                reminder.artist_id = if (performance.artist_id != null) performance.artist_id!!.toIntOrNull() ?: -1 else -1
                reminder.performance_id = performance.id
                // Falls back to the main edition when no child edition is known.
                reminder.child_edition = childEdition ?: Api.edition(context)

                val startTime = performance.start_time
                // A null or unparsable start_time throws here; the catch below swallows it and no
                // reminder is stored.
                val cal = ISO8601Date.ISO8601.toCalendar(startTime!!)
                reminder.target_timestamp = cal.timeInMillis

                // The check uses the start time itself, not start minus lead time, so a reminder
                // can be stored whose alarm time has already passed; scheduleReminder then logs it
                // and sets no alarm.
                if (reminder.target_timestamp > System.currentTimeMillis()) {
                    getReminderRepo().add(reminder)
                    // Schedule this reminder
                    scheduleReminder(context, reminder, false)
                }
            } catch (ex: Exception) {
                //noop
            }

        }
    }

    fun removeReminders(performanceId: Int) {
        val performanceRepository = DatabaseStorage.get(context).getRepository(Performance::class.java) as PerformanceRepository
        val performance = performanceRepository.select(performanceId.toString())
        removeReminders(performance)
    }

    /**
     * Matches on performance_id alone, across every edition in the global table, and cancels
     * alarms before deleting rows.
     */
    fun removeReminders(performance: Performance) {
        // Remove any reminders
        val where = HashMap<String, String>()

        where["performance_id"] = performance.id.toString()

        val reminders = getReminderRepo().findBy(where)
        if (reminders != null && reminders.size != 0) {
            for (reminder in reminders) {
                unscheduleReminder(context, reminder)
            }
        }
        getReminderRepo().deleteBy(where)
    }

    /**
     * snoozed lets the caller get an alarm even when the computed fire time already lies in the
     * past.
     */
    fun scheduleReminder(context: Context, reminder: Reminder, snoozed: Boolean) {
        scheduleReminder(context, context.getSystemService(Context.ALARM_SERVICE) as AlarmManager, reminder, snoozed)
    }

    @SuppressLint("NewApi")
    private fun scheduleReminder(context: Context, alarmManager: AlarmManager, reminder: Reminder, snoozed: Boolean) {
        val pendingIntent = getPendingIntent(context, reminder)

        // Fire time is start minus lead time; a 20:00 start with the default 15 minutes gives
        // 19:45.
        var target = reminder.target_timestamp - remindMeBefore(context)

        // A snoozed reminder is pushed forward in 5 minute steps until it lies in the future.
        while (target < System.currentTimeMillis()) {
            // A non-snoozed reminder whose fire time has passed gets no alarm. A snoozed one due
            // 12 minutes ago is moved forward three times by 5 minutes, to 3 minutes from now.
            if (!snoozed) {
                ServiceProvider.get(LoggingService::class.java).log(this, "PendingIntent too late with id " + reminder.id)
                return
            }
            target += (5 * MILLIS_PER_MINUTE).toLong()
        }

        ServiceProvider.get(LoggingService::class.java).log(this, "Schedule reminder with id " + reminder.id)

        // Type 0 is RTC_WAKEUP, a wall-clock time that wakes the device. From API 23 the alarm is
        // exact even while idle, API 19 uses setExact, and other versions use set, which from API
        // 19 the system may deliver late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(0, target, pendingIntent)
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(0, target, pendingIntent)
            } else {
                alarmManager.set(0, target, pendingIntent)
            }
        }
        ServiceProvider.get(LoggingService::class.java).log(this, "Notification set at $target")
    }

    /**
     * cancel only finds the alarm if getPendingIntent yields the same request code, service class
     * and intent as when it was scheduled.
     */
    private fun unscheduleReminder(context: Context, alarmManager: AlarmManager, reminder: Reminder) {
        val pendingIntent = getPendingIntent(context, reminder)
        ServiceProvider.get(LoggingService::class.java).log(this, "Cancel reminder with id " + reminder.id)
        alarmManager.cancel(pendingIntent)
    }

    private fun unscheduleReminder(context: Context, reminder: Reminder) {
        unscheduleReminder(context, context.getSystemService(Context.ALARM_SERVICE) as AlarmManager, reminder)
    }

    /**
     * The intent's data is a link to the artist page tagged with the performance id; extras carry
     * the reminder id, the artist id and the artist name.
     */
    private fun getPendingIntent(context: Context, reminder: Reminder): PendingIntent {
        val intent = Intent(context, ReminderService::class.java)
        val uri = CoreApp.from(context).uriBuilder
                .setPath("artists/" + reminder.artist_id)
                .setParam("tracking.id", reminder.performance_id.toString())
                .setParam("tracking", "reminder")
                .build()

        intent.data = uri
        intent.putExtra("reminder_id", reminder.id)
        intent.putExtra("Notification.From.Reminder", true)
        intent.putExtra("Notification.Extra.ID", reminder.artist_id)

        // The artist is read from the current database, so the name is null when the artist is not
        // found there.
        val artist = this.artistRepository.findById("" + reminder.artist_id)
        intent.putExtra("Notification.Extra.Title", artist?.name)

        ServiceProvider.get(LoggingService::class.java).log(this, "PendingIntent created with id " + reminder.id)

        val pendingIntent: PendingIntent
        // From API 26 the alarm starts ReminderService as a foreground service; earlier versions
        // use a plain service start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The reminder id is the request code, so each reminder has its own PendingIntent
            // (intent data and extras are not part of PendingIntent matching) and cancel() clears
            // only that reminder's alarm.
            pendingIntent = PendingIntent.getForegroundService(context, reminder.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            pendingIntent = PendingIntent.getService(context, reminder.id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        return pendingIntent
    }

    /**
     * Opens the artist page through the app's own intent for the artist URI, with the fixed
     * request code 1.
     */
    private fun getArtistDetailPendingIntent(context: Context, artistId: Int): PendingIntent {
        val uri = CoreApp.from(getContext()).getUriBuilder().setPath("artists/$artistId").build()

        val intent = CoreApp.from(getContext()).getIntent(context, uri)

        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {

        /**
         * Milliseconds per minute: 60000 ms. It is used as the
         * one-minute step both for the lead time and for snoozing.
         */
        private const val MILLIS_PER_MINUTE = 60000

        /**
         * The lead time comes from the reminderTime string resource, in minutes: "10" gives 600000
         * ms, and a non-numeric value such as "abc" falls back to 15, giving 900000 ms.
         */
        private fun remindMeBefore(context: Context): Int {
            val time = context.getString(R.string.reminderTime)

            val minutes = time.toIntOrNull() ?: 15
            return minutes * MILLIS_PER_MINUTE
        }
    }

}
