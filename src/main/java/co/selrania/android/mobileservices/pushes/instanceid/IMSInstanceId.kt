package co.selrania.android.mobileservices.pushes.instanceid

import android.content.Context
import java.io.IOException

/**
 * Provider-neutral view of the device instance ID and its push tokens; most getters return null
 * until a value has been generated.
 */
interface IMSInstanceId {

    /**
     * Get the current user (device) instance ID.
     *
     * @return The current user (device) instance ID or null if it is not generated.
     */
    fun getId(): String?

    /**
     * Get the current user (device) instance push token.
     *
     * @return The current user (device) instance push token or null if it is not generated.
     */
    fun getToken(): String?

    /**
     * Get the current user (device) default push token.
     *
     * @return The current user (device) default push token or null if it is not generated.
     */
    fun getPushToken(): String?

    /**
     * Obtains the token of a client registered with an app. The token is used to determine the
     * app and the client for message sending.
     *
     * @param scope Value used to filter tokens.
     */
    @Throws(IOException::class)
    fun getToken(name: String, scope: String): String?

    /**
     * Asynchronously obtains the current user (device) instance ID.
     *
     * @param callback A callback to be called when the result is obtained.
     */
    fun getInstanceId(callback: (result : MSInstanceIdResult?, exception: Exception?) -> Unit)

    /**
     * Deletes the token for the given name and scope.
     *
     * @return true if token is deleted
     */
    fun deleteToken(name: String, scope: String) : Boolean


    /**
     * Deletes the default push token.
     *
     * @return true if token is deleted
     */
    fun deletePushToken(context: Context) : Boolean
}
