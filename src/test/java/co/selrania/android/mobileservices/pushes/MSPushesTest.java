/*
 * Robolectric tests for push handling on both hosts. On the HMS host, snsOnHuawei builds the SNS
 * manager over a fresh pns layer and registers PnsMessagingService as the app messaging service.
 * pushOnHuawei then starts HMSMessagingServiceClient with an HMS intent carrying JSON data, and
 * the tests check what the pns listeners get. On the Google host, a Firebase RemoteMessage is
 * handed straight to GMSMessagingServiceClient. Notifications wrapped from either host are checked
 * after a round trip through an Intent and a Parcel.
 */
package co.selrania.android.mobileservices.pushes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import co.selrania.android.mobileservices.MSCoreTest;
import co.selrania.android.mobileservices.core.MSCore;
import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification;
import co.selrania.android.mobileservices.pushes.compitability.notification.MSNotification;
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage;
import co.selrania.android.mobileservices.pushes.service.MSMessagingService;
import co.selrania.android.mobileservices.pushes.service.clients.GMSMessagingServiceClient;
import co.selrania.android.mobileservices.pushes.service.clients.HMSMessagingServiceClient;
import co.selrania.android.mssns.AmazonSnsManager;
import co.selrania.android.mssns.clients.IAmazonSnsManager;
import co.selrania.android.pnssdk.MSPnsAbstractionLayer;
import co.selrania.android.pnssdk.PnsListener;
import co.selrania.android.pnssdk.PnsMessage;
import co.selrania.android.pnssdk.msfcm.PnsMessagingService;

import com.google.firebase.messaging.RemoteMessage;
import com.huawei.hms.push.HmsMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSPushesTest {

    @Test
    public void onHuaweiTheTopicIsSubscribedAndAPushReachesThePnsListeners() throws Exception {
        IAmazonSnsManager sns = snsOnHuawei();
        List<PnsMessage> received = new ArrayList<>();
        sns.addPnsMessageListener(keeping(received));

        // The subscription is listed by its topic only after the main looper has been idled.
        sns.subscribe("festival-2026");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("festival-2026", sns.listSubscriptions().get(0).getTopicArn());

        // The JSON fields title and link each become an entry in the received message's map.
        pushOnHuawei("{\"title\":\"Doors open\",\"link\":\"briterio://lineup\"}");
        assertEquals("Doors open", received.get(0).getMap().get("title"));
        assertEquals("briterio://lineup", received.get(0).getMap().get("link"));
    }

    @Test
    public void onHuaweiANumberInThePushDataReachesThePnsListenersAsText() throws Exception {
        IAmazonSnsManager sns = snsOnHuawei();
        List<PnsMessage> received = new ArrayList<>();
        sns.addPnsMessageListener(keeping(received));
        // The JSON number 3 reaches the listener's map as the string "3".
        pushOnHuawei("{\"title\":\"Doors open\",\"count\":3}");
        assertEquals("3", received.get(0).getMap().get("count"));
    }

    @Test
    public void onHuaweiAPnsListenerThatRemovesItselfOnAPushLeavesTheNextListenerItsPush() throws Exception {
        IAmazonSnsManager sns = snsOnHuawei();
        // This listener removes itself while the push is being handed out; the test expects the
        // listener added after it still to receive that push.
        sns.addPnsMessageListener(new PnsListener() {
            @Override
            public void onMessageReceived(PnsMessage message) {
                sns.removePnsMessageListener(this);
            }

            @Override
            public void onTokenChanged(String token) {
            }
        });
        List<PnsMessage> received = new ArrayList<>();
        sns.addPnsMessageListener(keeping(received));
        pushOnHuawei("{\"title\":\"Doors open\"}");
        assertEquals("Doors open", received.get(0).getMap().get("title"));
    }

    @Test
    public void onGoogleAFirebaseMessageReachesTheAppMessagingService() {
        // Firebase itself is not needed to hand a message over
        MSCore.init(RuntimeEnvironment.getApplication(), new MSCore.OnServicesInit() {
            @Override
            public void onGoogleServicesInit(Context context) {
            }
        });
        List<IMSRemoteMessage> received = new ArrayList<>();
        MSPushes.registerAppMessagingService(new MSMessagingService() {
            @Override
            public void onMessageReceived(IMSRemoteMessage message) {
                received.add(message);
            }
        });
        Bundle data = new Bundle();
        data.putString("title", "Doors open");

        // Robolectric builds and creates the client service, and onMessageReceived is called
        // directly; the data bundle's title must reach the registered app messaging service.
        GMSMessagingServiceClient service = Robolectric.buildService(GMSMessagingServiceClient.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        assertEquals("Doors open", received.get(0).getData().get("title"));
    }

    @Test
    public void aWrappedNotificationOfEitherHostTravelsThroughAnIntent() {
        Bundle gms = new Bundle();
        // "gcm.n.e" set to "1" marks the bundle as carrying a notification, so getNotification
        // builds one from the gcm.n.* keys.
        gms.putString("gcm.n.e", "1");
        gms.putString("gcm.n.title", "Doors open");
        gms.putString("gcm.n.link", "briterio://lineup");
        Bundle hmsNotification = new Bundle();
        hmsNotification.putString("title", "Gates close");
        Bundle hms = new Bundle();
        // The Huawei message carries its notification as a nested bundle under "notification".
        hms.putBundle("notification", hmsNotification);

        IMSNotification fromGoogle = throughAnIntent(MSNotification.create(new RemoteMessage(gms).getNotification()));
        IMSNotification fromHuawei = throughAnIntent(MSNotification.create(new com.huawei.hms.push.RemoteMessage(hms).getNotification()));

        assertEquals("Doors open", fromGoogle.getTitle());
        // The link string comes back from the wrapped Google notification as a parsed Uri.
        assertEquals(Uri.parse("briterio://lineup"), fromGoogle.getLink());
        assertEquals("Gates close", fromHuawei.getTitle());
    }

    /** The notification as another component reads it from an Intent that went through a Parcel. */
    private static IMSNotification throughAnIntent(IMSNotification notification) {
        Parcel parcel = Parcel.obtain();
        // The notification is put in the Intent as an extra and read back as Serializable, so it
        // must survive serialization as well as parceling.
        new Intent().putExtra("notification", notification).writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed; otherwise reading would start at the end of what was
        // written.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return (IMSNotification) received.getSerializableExtra("notification");
    }

    /** The app's pns layer, made anew, on a device with HMS Core, with the app messaging service handing pushes to it. */
    private static IAmazonSnsManager snsOnHuawei() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MSCoreTest.installHmsCore(context);
        MSCore.init(context);
        // the layer is one per process; an earlier test in this JVM may have made one
        Field instance = MSPnsAbstractionLayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null lets build below create a new layer bound to this
        // test's context and listeners.
        instance.set(null, null);
        // The manager is built with the application context, an app id and an identity pool id.
        IAmazonSnsManager sns = new AmazonSnsManager.Builder().withContext(context)
                .forAppId("arn:aws:sns:eu-west-1:000000000000:app/GCM/festival")
                .forIdentityPoolId("eu-west-1:00000000-0000-0000-0000-000000000000").build();
        // Registering PnsMessagingService routes pushes received by the HMS client into the pns
        // layer that the listeners are attached to.
        MSPushes.registerAppMessagingService(new PnsMessagingService());
        return sns;
    }

    /** A pns listener that keeps the messages it gets. */
    private static PnsListener keeping(List<PnsMessage> received) {
        return new PnsListener() {
            @Override
            public void onMessageReceived(PnsMessage message) {
                received.add(message);
            }

            @Override
            public void onTokenChanged(String token) {
            }
        };
    }

    /** A Huawei push with the given data, as HMS Core delivers it. */
    private static void pushOnHuawei(String data) {
        // The intent carries HMS's message action and the JSON as the "data" extra; create then
        // startCommand with flags 0 and start id 1, and the tests read the listeners right after
        // without idling the looper.
        Robolectric.buildService(HMSMessagingServiceClient.class, new Intent(HmsMessageService.ACTION).putExtra("data", data))
                .create().startCommand(0, 1);
    }
}
