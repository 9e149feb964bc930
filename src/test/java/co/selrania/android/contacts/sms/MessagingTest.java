package co.selrania.android.contacts.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class MessagingTest {

    @Test
    public void sendsADataSmsAndReportsItSent() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        final List<String> sent = new ArrayList<>();
        byte[] payload = {1, 2, 3};

        // (the text path divides the body through the SMS service, which Robolectric's SDK 35 lacks)
        Messaging.with(app).to("0470123456").data((short) 8091, payload).byApp()
                .onSent((recipient, text) -> sent.add(recipient))
                .send();

        ShadowSmsManager.DataMessageParams params = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals("0470123456", params.getDestinationAddress());
        assertEquals(8091, params.getDestinationPort());
        assertArrayEquals(payload, params.getData());

        // the radio reports the message sent
        Intent report = shadowOf(params.getSentIntent()).getSavedIntent();
        app.sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("0470123456"), sent);
    }

    @Test
    public void composerOpensWithRecipientsAndBody() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        SmsUtils.openSmsComposer(activity, Arrays.asList("0470123456", "0470654321"), "See you at the gate");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("sms:0470123456,0470654321", intent.getDataString());
        assertEquals("See you at the gate", intent.getStringExtra("sms_body"));
    }
}
