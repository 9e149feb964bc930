package co.selrania.android.mobileservices.pushes.messaging.clients

import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.pushes.messaging.IMSMessaging
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Messaging client for gms mobile services.
 * IMSMessaging manages the ability to subscribe devices to topics and subsequently be messaged on push notifications.
 *
 * @see MSSimpleTask
 * @see Task
 * @see IMSMessaging
 * @see FirebaseMessaging
 *
 */
class GMSMessagingClient(private val client: FirebaseMessaging) : IMSMessaging {

    /**
     * @return Task implementation for [Void]
     * Subscribes single phone to topic based on [topic] String & returns [Task]
     */
    override fun subscribe(topic: String): Task<Void> = client.subscribeToTopic(topic)

    /**
     * @return none
     * Subscribes single phone to topic [topic] String & reports the result on [task] mobile services task
     */
    override fun subscribe(topic: String, task: MSSimpleTask<Void>) {
        // The Firebase task is bridged onto the caller's task, so the result of the subscription
        // is reported there instead of being returned.
        with(MSSimpleTask) { client.subscribeToTopic(topic).asMS(task) }
    }

    /**
     * @return Task implementation for [Void]
     * Unsubscribes single phone from topic based on [topic] String & returns [Task]
     */
    override fun unsubscribe(topic: String): Task<Void> = client.unsubscribeFromTopic(topic)

    /**
     * @return none
     * Unsubscribes single phone from topic [topic] String & reports the result on [task] mobile services task
     */
    override fun unsubscribe(topic: String, task: MSSimpleTask<Void>) {
        // Same bridging as subscribe: success or failure of the unsubscription reaches the caller
        // only through the given task.
        with(MSSimpleTask) { client.unsubscribeFromTopic(topic).asMS(task) }
    }
}
