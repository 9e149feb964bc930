/*
 * Adapts Firebase instance-ID calls to the IMSInstanceId interface, sharing one lazily fetched
 * FirebaseInstanceId across all methods. Getters read its values directly, getInstanceId reports
 * through a callback once the Firebase task finishes, and the delete methods turn exceptions into
 * a false result. deletePushToken looks up the app id and deletes that id's token under the "FCM"
 * scope, returning false when no app id is found.
 */
package co.selrania.android.mobileservices.pushes.instanceid.clients

import android.content.Context
import android.util.Log

import co.selrania.android.mobileservices.core.support.MobileServicesHelper
import co.selrania.android.mobileservices.pushes.instanceid.IMSInstanceId
import co.selrania.android.mobileservices.pushes.instanceid.MSInstanceIdResult

import com.google.firebase.iid.FirebaseInstanceId

import java.io.IOException

internal class GMSInstanceIdClient : IMSInstanceId {

    private val client by lazy {
        FirebaseInstanceId.getInstance()
    }
    
    override fun getToken(): String? {
        return client.token
    }

    override fun getPushToken(): String? {
        // On Firebase the push token is the default token, so no app id or scope is needed.
        return getToken()
    }
    
    override fun getId(): String? {
        return client.id
    }

    @Throws(IOException::class)
    override fun getToken(name: String, scope: String): String? {
        return client.getToken(name, scope)
    }

    override fun getInstanceId(callback: (MSInstanceIdResult?, Exception?) -> Unit) {
        client.instanceId
                .addOnSuccessListener { result ->
                    callback(MSInstanceIdResult(result.id, result.token),null)
                }
                .addOnFailureListener {
                    // Failure passes a null result together with the exception.
                    callback(null, it)
                }
    }

    override fun deleteToken(name: String, scope: String): Boolean {
        try {
            client.deleteToken(name, scope)
        } catch (e: Exception) {
            Log.e("MS Instance ID", e.message ?: "Error deleting token")
            // The error is logged and reported as false rather than thrown to the caller.
            return false
        }

        return true
    }

    override fun deletePushToken(context: Context): Boolean {
        return MobileServicesHelper.instance.getAppId(context)?.let {
            deleteToken(it, "FCM")
        } ?: false
    }
}
