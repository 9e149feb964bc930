/*
 * Robolectric tests for the Messaging builder and SmsUtils. Each sending test grants SEND_SMS,
 * sends through the builder and reads what the shadowed SmsManager recorded. It then replays the
 * recorded sent or delivery PendingIntent as an ordered broadcast with RESULT_OK and idles the
 * main looper, so the callback runs. The long-text test first registers a proxy ISms service; the
 * composer test checks the SENDTO intent the activity starts.
 */
package co.selrania.android.contacts.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.ServiceManager;
import android.telephony.SmsManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class MessagingTest {

    @Test
    public void sendsADataSmsAndReportsItSent() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // SEND_SMS is granted on the shadowed application so the send runs as it would in an app
        // that holds the permission.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        final List<String> sent = new ArrayList<>();
        byte[] payload = {1, 2, 3};

        // (the text path divides the body through the SMS service, which Robolectric's SDK 35 lacks)
        Messaging.with(app).to("0470123456").data((short) 8091, payload).byApp()
                .onSent((recipient, text) -> sent.add(recipient))
                .send();

        // The shadow records the last data message: destination, port and payload are checked
        // against what was given to the builder.
        ShadowSmsManager.DataMessageParams params = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals("0470123456", params.getDestinationAddress());
        assertEquals(8091, params.getDestinationPort());
        assertArrayEquals(payload, params.getData());

        // the radio reports the message sent
        Intent report = shadowOf(params.getSentIntent()).getSavedIntent();
        // getSavedIntent unwraps the Intent held by the sent PendingIntent; an ordered broadcast
        // with initial code RESULT_OK is what the receiver sees as the radio's result.
        app.sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
        // Broadcast receivers run on the main looper, so sent stays empty until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0470123456"), sent);
    }

    @Test
    public void aSecondSendReportsEachMessageSentOnce() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        final List<String> sent = new ArrayList<>();

        Messaging.with(app).to("0470123456").data((short) 8091, new byte[]{1}).byApp()
                .onSent((recipient, text) -> sent.add(recipient)).send();
        // A second send to another number; after it, the shadow's last data message is this one.
        Messaging.with(app).to("0470654321").data((short) 8091, new byte[]{2}).byApp()
                .onSent((recipient, text) -> sent.add(recipient)).send();

        // Only the second send's report is broadcast, and only the second recipient may appear:
        // the first send's callback must not also fire for it.
        Intent report = shadowOf(shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getSentIntent()).getSavedIntent();
        app.sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0470654321"), sent);
    }

    @Test
    public void sendsALongTextInPartsAndReportsItDelivered() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // the SMS service the platform's SmsManager asks for the subscription; the radio is Robolectric's shadow
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? ServiceManager.getService("isms")
                        : method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? (Object) false : null);
        // The proxy answers asBinder with the binder registered as "isms", returns 1 for int
        // methods, false for boolean ones and null otherwise; registering it and marking it
        // available lets the platform SmsManager reach a service under Robolectric.
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
        ShadowServiceManager.setServiceAvailability("isms", true);
        final List<String> delivered = new ArrayList<>();
        // Forty copies of a 19-character sentence joined by 39 spaces give 799 characters, too
        // long for a single SMS part.
        String body = String.join(" ", Collections.nCopies(40, "Gates open at noon."));

        Messaging.with(app).to("0470123456").body(body).byApp()
                .onDelivered((recipient, text, pdu) -> delivered.add(recipient + ": " + text.length()))
                .send();

        ShadowSmsManager.TextMultipartParams params = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0470123456", params.getDestinationAddress());
        // The text went out in more than one part, and joining the parts in order gives back the
        // exact body.
        assertTrue(params.getParts().size() > 1);
        assertEquals(body, String.join("", params.getParts()));

        // Replaying the first part's delivery intent is enough; the callback receives the whole
        // text, so the recorded entry carries length 799, not the length of one part.
        Intent report = shadowOf(params.getDeliveryIntents().get(0)).getSavedIntent();
        app.sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0470123456: " + body.length()), delivered);
    }

    @Test
    public void composerOpensWithRecipientsAndBody() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Both recipients go into one sms: URI, joined by a comma, and the body travels in the
        // "sms_body" extra.
        SmsUtils.openSmsComposer(activity, Arrays.asList("0470123456", "0470654321"), "See you at the gate");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("sms:0470123456,0470654321", intent.getDataString());
        assertEquals("See you at the gate", intent.getStringExtra("sms_body"));
    }
}
