/*
 * Runs the whole app through RunningApp with the clock three hours before a performance, then
 * favourites its artist from the artist page. The test then drives ReminderService by hand, using
 * the intents carried by the shadowed alarm and by the notification's actions. Each step moves
 * SystemClock forward before checking the next alarm time or the shown reminder, so the order of
 * clock changes and service starts matters.
 */
package com.briterio.performers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.service.ReminderService;
import com.briterio.start.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.OffsetDateTime;

/** Reminders: a favourite's alarm shows a notification; snooze shows it again later, dismiss and unfavouriting end it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.briterio.schedule.view", "com.briterio.performers.model.provider", "com.briterio.performers.model.service"})
public class ReminderNotificationTest {

    /** The reminder shown (the one with actions; the service's own foreground notification has none). */
    private static Notification shownReminder(ShadowNotificationManager shown) {
        // Returns the first notification that has action buttons, or null when there is none.
        // After a snooze or a dismiss, the reminder therefore reads as null.
        for (Notification n : shown.getAllNotifications()) if (n.actions != null) return n;
        return null;
    }

    // Starts a new ReminderService with the intent saved inside the alarm's PendingIntent,
    // standing in for delivery of the alarm. It then waits until a reminder with actions is shown
    // and returns it.
    private static Notification fire(RunningApp app, PendingIntent operation, ShadowNotificationManager shown) throws Exception {
        // The second argument is the start id; each service run in the test uses a new one: 1, 2,
        // then 3.
        Robolectric.buildService(ReminderService.class, shadowOf(operation).getSavedIntent()).create().startCommand(0, 1);
        app.until(() -> shownReminder(shown) != null);
        return shownReminder(shown);
    }

    @Test
    public void reminderNotificationSnoozesAndDismisses() throws Exception {
        // start is the performance's start in epoch milliseconds; the app's clock begins at start
        // − 10,800,000 ms.
        long start = OffsetDateTime.parse("2026-07-10T21:00:00+02:00").toInstant().toEpochMilli();
        try (RunningApp app = RunningApp.start(start - 3 * 3600000L, data -> { })) {
            app.open("artists/1");
            app.next();
            app.activity.findViewById(R.id.favoriteButton).performClick();
            app.settle(500);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE));
            ShadowNotificationManager shown = shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE));
            // The reminder lead time is 15 minutes, so the alarm is at start − 900,000 ms.
            assertEquals(start - 15 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
            // the reminders are rebuilt from the favourites after an artist sync (each push, each return to the app)
            DataProviders.from(app.activity).get(ArtistDataProvider.class).sync();
            // Rebuilding the reminders after a sync must keep the same single alarm time.
            assertEquals(start - 15 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);

            // The clock is set to exactly the alarm's trigger time before the alarm is fired.
            SystemClock.setCurrentTimeMillis(start - 15 * 60000L);
            Notification reminder = fire(app, alarms.peekNextScheduledAlarm().operation, shown);
            assertTrue(String.valueOf(reminder.extras.get(Notification.EXTRA_TEXT)).contains("The Lanterns"));
            assertNotNull(reminder.contentIntent);
            assertEquals("Snooze", reminder.actions[0].title.toString());
            assertEquals("Dismiss", reminder.actions[1].title.toString());

            // snoozed two minutes later: gone, and due again five minutes after the first alarm
            SystemClock.setCurrentTimeMillis(start - 13 * 60000L);
            // actions[0] is Snooze. It is pressed at start − 13 min, and the next alarm is
            // expected at start − 10 min. That is five minutes after the first alarm at start − 15
            // min, not five minutes after the press.
            Robolectric.buildService(ReminderService.class, shadowOf(reminder.actions[0].actionIntent).getSavedIntent()).create().startCommand(0, 2);
            app.settle(200);
            assertNull(shownReminder(shown));
            assertEquals(start - 10 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);

            SystemClock.setCurrentTimeMillis(start - 10 * 60000L);
            reminder = fire(app, alarms.peekNextScheduledAlarm().operation, shown);
            // actions[1] is Dismiss; once it runs, no reminder with actions may remain.
            Robolectric.buildService(ReminderService.class, shadowOf(reminder.actions[1].actionIntent).getSavedIntent()).create().startCommand(0, 3);
            app.settle(200);
            assertNull(shownReminder(shown));

            // A second click on the favourite button clears the favourite, and afterwards no alarm
            // is scheduled at all.
            app.activity.findViewById(R.id.favoriteButton).performClick();
            app.settle(500);
            assertNull(alarms.peekNextScheduledAlarm());
        }
    }
}
