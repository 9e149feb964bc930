/*
 * Adapts the Huawei HmsInstanceId client to the IMSInstanceId interface, creating it lazily from
 * the context given at construction. getPushToken asks for a token scoped to the app id with the
 * "HCM" scope and falls back to the unscoped token when no app id is found. getInstanceId answers
 * at once, before it returns. The delete methods log exceptions and report them as false.
 */
package co.selrania.android.mobileservices.pushes.instanceid.clients

import android.content.Context
import android.util.Log

import co.selrania.android.mobileservices.core.support.MobileServicesHelper
import co.selrania.android.mobileservices.pushes.instanceid.IMSInstanceId
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceIdResult

import com.huawei.hms.aaid.HmsInstanceId

internal class HMSInstanceIdClient(private val context: Context) : IMSInstanceId {

    private val client: HmsInstanceId by lazy {
        HmsInstanceId.getInstance(context)
    }

    override fun getToken(): String? {
        return client.token
    }

    override fun getPushToken(): String? {
        // For example, if getAppId returns an id, this calls getToken(id, "HCM"). If it returns
        // null, the result comes from the no-argument getToken.
        return MobileServicesHelper.instance.getAppId(context)?.let {
            getToken(it, "HCM")
        } ?: getToken()
    }

    override fun getId(): String? {
        return client.id
    }

    override fun getToken(name: String, scope: String): String? {
        return client.getToken(name, scope)
    }

    override fun getInstanceId(callback: (MSInstanceIdResult?, Exception?) -> Unit) {
        // The error argument is always null here. An exception thrown while reading id or token
        // reaches the caller, and the callback is not invoked.
        callback(
                MSInstanceIdResult(client.id, client.token),
                null
        )
    }

    override fun deleteToken(name: String, scope: String): Boolean {
        try {
            client.deleteToken(name, scope)
        } catch (e: Exception) {
            Log.e("MS Instance ID", e.message ?: "Error deleting token")
            return false
        }

        return true
    }

    override fun deletePushToken(context: Context): Boolean {
        return MobileServicesHelper.instance.getAppId(context)?.let {
            // Without an app id nothing is deleted and false is returned.
            deleteToken(it, "HCM")
        } ?: false
    }
}
