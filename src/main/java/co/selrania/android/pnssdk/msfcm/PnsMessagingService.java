/*
 * Turns incoming MSPushes messages and new tokens into calls on the single push layer instance,
 * which forwards them to its listeners.
 */
package co.selrania.android.pnssdk.msfcm;

import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage;
import co.selrania.android.mobileservices.pushes.service.MSMessagingService;
import co.selrania.android.pnssdk.PnsMessage;

import org.jetbrains.annotations.NotNull;

public class PnsMessagingService extends MSMessagingService {

    @Override
    public void onMessageReceived(@NotNull IMSRemoteMessage message) {
        PnsMessage m;
        // A non-empty data map wins and the notification body is used only when there is no data,
        // so a message carrying both reaches listeners as the data map alone.
        if (message.getData() != null && !message.getData().isEmpty()) {
            m = new PnsMessage(message.getData());
        }
        else if (message.getNotification() != null) {
            m = new PnsMessage(message.getNotification().getBody());
        }
        else {
            // Does not contain any data we're interested in.. ignore this one
            return;
        }
        MSPnsAbstractionLayer.getInstance().onPnsMessageReceived(m);
    }

    @Override
    public void onNewToken(@NotNull String token) {
        MSPnsAbstractionLayer.getInstance().onTokenChanged(token);
    }

}
