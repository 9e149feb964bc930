/*
 * Runs as the Firebase messaging service and relays each Firebase callback to the app's messaging
 * service obtained from MSPushes. Each native callback first calls the Firebase superclass and
 * then forwards the event. If MSPushes has no messaging service, the event is dropped. On
 * construction the instance registers itself as host of that messaging service, which is how the
 * app's service gets appContext and context. This happens only when MSCore is initialized in
 * Google mode.
 */
package co.selrania.android.mobileservices.pushes.service.clients

import android.content.Context
import android.util.Log
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import co.selrania.android.mobileservices.pushes.remotemessage.MSRemoteMessage
import co.selrania.android.mobileservices.pushes.service.IMSMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class GMSMessagingServiceClient: FirebaseMessagingService(), IMSMessagingService {

    override val appContext: Context
        get() = applicationContext

    override val context: Context
        get() = this

    override fun onMessageReceived(message: IMSRemoteMessage) {
        MSPushes.getMessagingService()?.onMessageReceived(message)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Wraps the Firebase message with MSRemoteMessage.create and then routes it through the
        // IMSRemoteMessage overload above.
        onMessageReceived(MSRemoteMessage.create(remoteMessage))
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        MSPushes.getMessagingService()?.onNewToken(token)
    }

    override fun onMessageSent(messageId: String) {
        super.onMessageSent(messageId)
        MSPushes.getMessagingService()?.onMessageSent(messageId)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        MSPushes.getMessagingService()?.onDeletedMessages()
    }

    init {
        if(MSCore.isInitialized && MSCore.servicesHostMode == MSHostMode.GOOGLE_SERVICES) {
            MSPushes.getMessagingService()?.setHostMessagingService(this)
        } else {
            Log.d("GMS Messaging Service", "Mobile Services was not initialized or host is not Google!.")
        }
    }

}
