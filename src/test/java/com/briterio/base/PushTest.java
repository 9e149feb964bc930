package com.briterio.base;

import static com.briterio.base.AppNotificationManagerKt.NOTIFICATION_EXTRA_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import co.selrania.android.mobileservices.MSCoreTest;
import co.selrania.android.mobileservices.pushes.service.clients.HMSMessagingServiceClient;
import co.selrania.android.mssns.clients.HMSAmazonSnsManager;

import com.briterio.TestBriterioApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.practical.model.provider.PracticalDataProvider;
import com.briterio.start.AppRun;
import com.huawei.hms.push.HmsMessageService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import standin.festival.FestivalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = PushTest.OnHuaweiDevice.class)
public class PushTest {

    /** The app on a device with Huawei's HMS Core: its push path runs offline here. */
    public static class OnHuaweiDevice extends TestBriterioApp {
        @Override
        public void onCreate() {
            // HMS Core is installed before super.onCreate, so it is already present while the app
            // sets itself up; the first test relies on this when it expects an
            // HMSAmazonSnsManager.
            MSCoreTest.installHmsCore(this);
            super.onCreate();
        }
    }

    @Test
    public void theAppSubscribesToTheEditionsTopicAndAPushShowsANotificationThatOpensItsLink() throws Exception {
        // The port must match the host and port in the message's image URL below, or the picture
        // cannot be fetched from this server.
        FestivalServer server = new FestivalServer(editionWithTopic("arn:aws:sns:eu-west-1:000000000000:riverside-2026")).start(47231);
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            CoreApp app = CoreApp.from(main.get());
            // Waits until practical item "3", the target of the push's internal link, is stored,
            // so the edition and its topic have been synced before the lifecycle cycle.
            AppRun.until(() -> DataProviders.from(app).get(PracticalDataProvider.class).find("3") != null);
            // the topic of the synced edition is subscribed when the app comes to the foreground again
            main.pause().stop().start().resume();
            assertTrue(app.getAmazonSnsManager() instanceof HMSAmazonSnsManager);
            // The subscription list is polled until it is non-empty; the next assertion expects
            // only the topic name, not the full ARN written into the edition.
            assertTrue(AppRun.until(() -> !app.getAmazonSnsManager().listSubscriptions().isEmpty()));
            assertEquals("riverside-2026", app.getAmazonSnsManager().listSubscriptions().get(0).getTopicArn());

            // link and attachment are nested objects serialised to strings, so the payload carries
            // them as string fields inside the outer JSON.
            String message = new JSONObject().put("id", "7").put("title", "Doors open").put("body", "Gates open at 12:00")
                    .put("link", new JSONObject().put("link_type", "internal_link").put("internal_url", "briterio://practical/3").toString())
                    .put("attachment", new JSONObject().put("type", "image").put("url", "http://127.0.0.1:47231/images/card.png").toString())
                    .toString();
            Intent push = new Intent(HmsMessageService.ACTION).putExtra("data", message);
            HMSMessagingServiceClient service = Robolectric.buildService(HMSMessagingServiceClient.class, push).create().get();
            // handed over off the main thread, as the messaging services do (the image is read there)
            Thread delivery = new Thread(() -> service.onStartCommand(push, 0, 1));
            delivery.start();
            // join makes sure the notification has been posted before it is read below; without it
            // the manager could still be empty.
            delivery.join();

            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only one notification is expected, so index 0 is the pushed one.
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Doors open", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Gates open at 12:00", shown.extras.getString(Notification.EXTRA_TEXT));
            // The image attachment is expected to switch the notification to the big-picture
            // template.
            assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));

            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            // The tap intent must resolve to MainActivity, which then follows the internal link.
            assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
            MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            // "Opening hours" is expected on screen once the link to practical item 3 has been
            // followed.
            assertTrue(AppRun.until(() -> AppRun.texts(opened).contains("Opening hours")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void twoPushNotificationsWithoutALinkEachOpenWithTheirOwnId() throws Exception {
        // Both calls pass null for link and attachment, so each tap intent carries only the
        // notification id.
        AppNotificationManager manager = CoreApp.from(RuntimeEnvironment.getApplication()).getNotificationManager();
        manager.showPushNotification("7", "Doors open", "Gates open at 12:00", null, null, null, "push");
        Thread.sleep(5); // a notification's id is taken from the clock's milliseconds
        manager.showPushNotification("8", "Last call", "The bars close at 02:00", null, null, null, "push");

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A set makes the check independent of the order the shadow returns notifications in;
        // pairing title and id, e.g. "Doors open 7", shows each tap keeps its own id.
        Set<String> taps = new HashSet<>();
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            taps.add(shown.extras.getString(Notification.EXTRA_TITLE) + " " + shadowOf(shown.contentIntent).getSavedIntent().getStringExtra(NOTIFICATION_EXTRA_ID));
        }
        assertEquals(new HashSet<>(Arrays.asList("Doors open 7", "Last call 8")), taps);
    }

    /** A copy of the stand-in data whose edition has a push topic. */
    private static Path editionWithTopic(String topic) throws Exception {
        Path from = FestivalServer.defaultDataDir(), to = Files.createTempDirectory("festival");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk visits the root first and each directory before its contents, so every
            // target directory exists before files are copied into it; the root maps to the empty
            // relative path, that is the empty target itself.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path goes through toString so it resolves against the target even
                // if the two paths belong to different file systems.
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path edition = to.resolve("edition.json");
        String json = new String(Files.readAllBytes(edition), StandardCharsets.UTF_8);
        // Only the exact text "sns_topic_arn": null, with one space, is replaced; any other
        // spacing leaves the file as it was.
        Files.write(edition, json.replace("\"sns_topic_arn\": null", "\"sns_topic_arn\": \"" + topic + "\"").getBytes(StandardCharsets.UTF_8));
        return to;
    }
}
