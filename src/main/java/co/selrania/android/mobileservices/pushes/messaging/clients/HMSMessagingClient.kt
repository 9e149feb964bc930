package co.selrania.android.mobileservices.pushes.messaging.clients

import android.util.Log
import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.core.compatibility.asGMS
import co.selrania.android.mobileservices.pushes.instanceid.IMSInstanceId
import co.selrania.android.mobileservices.pushes.messaging.IMSMessaging
import com.google.android.gms.tasks.Task
import com.huawei.hms.push.HmsMessaging

/**
 * Messaging client for hms mobile services.
 * IMSMessaging manages the ability to subscribe devices to topics and subsequently be messaged on push notifications.
 *
 * @see MSSimpleTask
 * @see Task
 * @see IMSMessaging
 * @see HmsMessaging
 */
class HMSMessagingClient(private val client: HmsMessaging, private val instanceId: IMSInstanceId) : IMSMessaging {

    companion object {

        private const val TAG = "HMS Messaging"
        /**
         * Topic characters swapped before any HMS call, e.g. "news-be:nl" becomes "news_be.nl";
         * subscribe and unsubscribe share it, so the same topic maps to the same HMS name both
         * ways.
         */
        private val topicCharMapping = hashMapOf(
            "-" to "_",
            ":" to ".",
            "/" to "~",
            "\\" to "%"
        )

        // Replaces characters of a topic name with the substitutes listed in topicCharMapping,
        // so the topic can be used with HMS messaging.
        private fun String.toHMSTopic(): String {
            var finalTopic = this
            topicCharMapping.keys.forEach { it ->
                if (finalTopic.contains(it)) {
                    // Every occurrence of the key is replaced; no substitute is itself a key, so
                    // the order of the keys cannot change the result.
                    finalTopic = finalTopic.replace(it, topicCharMapping[it]!!)
                }
            }
            return finalTopic
        }

    }

    /**
     * Push is switched on as soon as the client is built, before any subscription can be made.
     */
    init {
        //TODO: Should this be configurable?
        client.turnOnPush()
    }

    override fun subscribe(topic: String): Task<Void> {
        // The push token is written to the debug log on every subscription call.
        Log.d(TAG, "Push token is: ${instanceId.getPushToken()}")
        // The HMS task is turned into a GMS Task so callers see the same return type as with the
        // Firebase client.
        return client.subscribe(topic.toHMSTopic()).asGMS()
    }

    override fun subscribe(topic: String, task: MSSimpleTask<Void>) {
        Log.d(TAG, "Push token is: ${instanceId.getPushToken()}")
        with(MSSimpleTask) { client.subscribe(topic.toHMSTopic()).asMS(task) }
    }

    override fun unsubscribe(topic: String): Task<Void> {
        Log.d(TAG, "Push token is: ${instanceId.getPushToken()}")
        return client.unsubscribe(topic.toHMSTopic()).asGMS()
    }

    override fun unsubscribe(topic: String, task: MSSimpleTask<Void>) {
        Log.d(TAG, "Push token is: ${instanceId.getPushToken()}")
        with(MSSimpleTask) { client.unsubscribe(topic.toHMSTopic()).asMS(task) }
    }
}
