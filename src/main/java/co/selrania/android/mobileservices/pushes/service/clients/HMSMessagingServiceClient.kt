/*
 * Runs as the Huawei push service and relays each HMS callback to the app's messaging service
 * obtained from MSPushes, mirroring the Firebase client. Native callbacks call the
 * HmsMessageService superclass before forwarding. Events are dropped when MSPushes has no
 * messaging service.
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
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HMSMessagingServiceClient: HmsMessageService(), IMSMessagingService {

    override val appContext: Context
        get() = applicationContext

    override val context: Context
        get() = this

    override fun onMessageReceived(message: IMSRemoteMessage) {
        MSPushes.getMessagingService()?.onMessageReceived(message)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // HMS passes a nullable message. A null message still reaches super, but it is not wrapped
        // or forwarded.
        remoteMessage?.let { onMessageReceived(MSRemoteMessage.create(it)) }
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
        // Registration is checked only at construction. If MSCore is not yet initialized or the
        // host mode is not Huawei, this instance never becomes host. In that case the app's
        // service reads appContext and context through whatever host was set, and gets null if
        // none was set.
        if(MSCore.isInitialized && MSCore.servicesHostMode == MSHostMode.HUAWEI_HMS) {
            MSPushes.getMessagingService()?.setHostMessagingService(this)
        } else {
            Log.d("HMS Messaging Service", "Mobile Services was not initialized or host is not Huawei!.")
        }
    }
}
