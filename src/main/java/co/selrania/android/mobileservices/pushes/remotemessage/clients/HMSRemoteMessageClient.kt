/*
 * Adapts a Huawei push RemoteMessage to IMSRemoteMessage, mirroring the Firebase client getter for
 * getter. The getters delegate to the wrapped message, with the notification converted through
 * MSNotification.create. The exception is getData, which parses the message's data string as JSON
 * on every call, using one Gson instance shared by all instances, and flattens the top-level
 * object into a string map.
 */
package co.selrania.android.mobileservices.pushes.remotemessage.clients

import co.selrania.android.mobileservices.pushes.compitability.notification.IMSNotification
import co.selrania.android.mobileservices.pushes.compitability.notification.MSNotification
import co.selrania.android.mobileservices.pushes.remotemessage.IMSRemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.huawei.hms.push.RemoteMessage

class HMSRemoteMessageClient(private val hmsRemoteMessage: RemoteMessage) :
    IMSRemoteMessage {

    override fun getFrom(): String? = hmsRemoteMessage.from

    override fun getTo(): String? = hmsRemoteMessage.to

    override fun getMessageId(): String? = hmsRemoteMessage.messageId

    override fun getData(): Map<String, String> {
        // If the payload parses to something other than a map, or to null, callers get an empty
        // map instead of null. Primitive values are given as their string form, and nested values
        // as their JSON text.
        val element = try {
            gson.fromJson(hmsRemoteMessage.data, JsonElement::class.java)
        } catch (e: JsonParseException) {
            // Malformed text throws JsonSyntaxException, a subclass of JsonParseException, so it
            // lands here and ends as an empty map.
            null
        }
        val json = element as? JsonObject ?: return mapOf()
        // Example: {"a":1,"b":{"c":2}} gives a to "1" and b to the text {"c":2}. A JSON null value
        // is not a primitive, so it becomes the string "null".
        return json.entrySet().associate { (key, value) ->
            key to if (value.isJsonPrimitive) value.asString else value.toString()
        }
    }

    override fun getMessageType(): String? = hmsRemoteMessage.messageType

    override fun getPriority(): Int = hmsRemoteMessage.priority

    override fun getNotification(): IMSNotification? =
        MSNotification.create(hmsRemoteMessage.notification)

    override fun getOriginalPriority(): Int = hmsRemoteMessage.originalPriority

    override fun getSentTime(): Long = hmsRemoteMessage.sentTime

    override fun getCollapseKey(): String? = hmsRemoteMessage.collapseKey

    override fun getTtl(): Int? = hmsRemoteMessage.ttl

    companion object {
        private val gson: Gson by lazy { Gson() }
    }
}
