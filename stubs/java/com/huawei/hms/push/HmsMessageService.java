// Stand-in for Huawei HMS Push Kit (com.huawei.hms:push), which no registry serves: the app's messaging service.
// HMS Core delivers push events to the service the app declares for com.huawei.push.action.MESSAGING_EVENT;
// each start intent carries one event ("message_type": received / new_token / sent / deleted) and is handed
// to the matching callback.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";
    public static final String EXTRA_TYPE = "message_type";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE_ID = "message_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String type = extras.getString(EXTRA_TYPE, "received");
            switch (type) {
                case "new_token":
                    onNewToken(extras.getString(EXTRA_TOKEN));
                    break;
                case "sent":
                    onMessageSent(extras.getString(EXTRA_MESSAGE_ID));
                    break;
                case "deleted":
                    onDeletedMessages();
                    break;
                default:
                    onMessageReceived(new RemoteMessage(extras));
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onDeletedMessages() {
    }
}
