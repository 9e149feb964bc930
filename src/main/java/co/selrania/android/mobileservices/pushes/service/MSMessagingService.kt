package co.selrania.android.mobileservices.pushes.service

import android.content.Context
import co.selrania.android.mobileservices.core.MSCore

/**
 * This class should be extended to manage pushes the right way.
 * The Host Messaging Service will inject and call the implemented methods here.
 */
abstract class MSMessagingService : IMSMessagingService {

    companion object {
        const val SERVICE_NAME = "MS Messaging Service"
    }

    /**
     * The injected host service
     */
    private var hostMessagingService: IMSMessagingService? = null

    /**
     * Called from the host service's init block, so the contexts stay null until the host service
     * instance has been created.
     */
    internal fun setHostMessagingService(hostMessagingService: IMSMessagingService) {
        this.hostMessagingService = hostMessagingService
    }

    /**
     * We can access application context here.
     */
    override val appContext: Context?
        get() = hostMessagingService?.appContext



    /**
     * Empty by default so subclasses only override the callbacks they need.
     */
    override fun onDeletedMessages() {
        /**
         * Optional method.
         */
    }

    /**
     * This is an Service so we have context
     */
    override val context: Context?
        get() = hostMessagingService?.context

    override fun onMessageSent(messageId: String) {
        /**
         * Optional method.
         */
    }

    override fun onNewToken(token: String) {
        /**
         * Optional method.
         */
    }

    /**
     * Reads MSCore.servicesHostMode, so this is meant to be called only after MSCore has been
     * initialized.
     */
    override fun toString(): String =
        "$SERVICE_NAME on [${MSCore.servicesHostMode.localizedName}]"

}
