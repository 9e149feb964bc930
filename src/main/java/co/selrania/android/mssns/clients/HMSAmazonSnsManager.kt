/*
 * Forwards topic subscribe and unsubscribe requests to the MSPushes messaging client. An in-memory
 * subscription list screens out duplicate and unknown topics. Both calls return fixed results at
 * once, while the task listeners update stored subscriptions and reload the list afterwards.
 */
package co.selrania.android.mssns.clients

import android.content.Context
import android.util.Log
import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.mssns.AmazonSnsManager
import com.amazonaws.regions.Regions

class HMSAmazonSnsManager(extraFields: HashMap<String, String>?,
                          appId: String,
                          regions: Regions,
                          identityPoolId: String,
                          senderId: String,
                          context: Context
): IAmazonSnsManager(extraFields, appId, regions, identityPoolId, senderId, context) {

    companion object {
        private const val TAG = "Amazon SNS manager"
    }

    private val messaging by lazy { MSPushes.getMessaging(context) }

    private var subscriptions = listSubscriptions()

    override fun subscribe(topic: String): String? {
        // A topic counts as subscribed if it matches either ARN field, since subscribe stores the
        // topic string in both.
        val isSubscribed = subscriptions.any {
            (it.subscriptionArn == topic) || (it.topicArn == topic)
        }

        if (isSubscribed) {
            return null
        }

        // Added before the async call so that a repeat subscribe for the same topic returns early
        // while the first is still pending.
        subscriptions.add(AmazonSnsManager.Subscription(topic, topic))
        messaging
            .subscribe(topic)
            .addOnSuccessListener {
                addSubscription(topic, topic)
            }
            .addOnFailureListener {
                Log.d(TAG, it.message ?: "")
            }
            .addOnCompleteListener {
                // Runs after success or failure and replaces the whole list, including the entry
                // added above, with what listSubscriptions returns.
                refreshSubscriptions()
            }

        return null
    }

    override fun unsubscribeSingle(subscriptionArn: String): Boolean {
        val isSubscribed = subscriptions.any {
            (it.subscriptionArn == subscriptionArn) || (it.topicArn == subscriptionArn)
        }

        // Unknown topics report true without calling messaging, and known ones also return true
        // before the unsubscribe task finishes.
        if (!isSubscribed) {
            return true
        }

        messaging
            .unsubscribe(subscriptionArn)
            .addOnSuccessListener {
               deleteStoredSubscription(subscriptionArn)
            }
            .addOnFailureListener {
                Log.d(TAG, it.message ?: "")
            }
            .addOnCompleteListener {
                refreshSubscriptions()
            }

        return true
    }

    override fun refreshTokenInternal() {}

    /**
     * Reports the platform ARN as the subscription result without subscribing anything.
     */
    override fun subscribePlatform(platformArn: String, topic: String): String? {
        return platformArn
    }

    private fun refreshSubscriptions() {
        subscriptions = listSubscriptions()
    }

    override fun deletePlatformEndpoint(customEndpoint: String?): Boolean {
        return true
    }

}
