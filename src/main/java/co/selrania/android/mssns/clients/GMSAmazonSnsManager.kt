/*
 * Registers this device's push token with Amazon SNS as a platform endpoint and subscribes that
 * endpoint to topics. The endpoint ARN is cached in the "Platform.ARN" preference, so it is
 * created once and reused by later subscribe and refresh calls. Deleting the endpoint clears that
 * cache and the locally stored subscriptions. refreshTokenInternal compares the remote endpoint's
 * token, enabled flag and user data with the device and updates them when they differ or
 * mForceRefresh is set. Failures are logged to CrashLoggingService; the callers get null or false
 * instead of an exception.
 */
package co.selrania.android.mssns.clients

import android.content.Context
import android.text.TextUtils

import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.amazonaws.regions.Regions
import com.amazonaws.services.sns.model.AuthorizationErrorException
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.amazonaws.services.sns.model.DeleteEndpointRequest
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest
import com.amazonaws.services.sns.model.NotFoundException
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest

import java.util.HashMap

import org.json.JSONObject

internal class GMSAmazonSnsManager(extraFields: HashMap<String, String>?, appId: String, regions: Regions,
                                   identityPoolId: String, senderId: String, private val context: Context) :
        IAmazonSnsManager(extraFields, appId, regions, identityPoolId, senderId, context) {

    override fun subscribe(topic: String): String? {
        val client = buildSnsClient()
        var subscriptionArn: String?

        try {
            // A null or empty cached ARN both count as not yet registered.
            var platformArn = loadPref("Platform.ARN")

            if (platformArn.isNullOrEmpty()) {
                // if first time, register against Amazon
                val token = MSPushes.getInstanceId(context).getPushToken()

                val request = CreatePlatformEndpointRequest()
                request.token = token
                request.platformApplicationArn = mAppId
                // Each extra field becomes a JSON property. For example, {"lang"="en"} is sent as
                // {"lang":"en"}, and an empty map gives {}.
                if (mExtraFields != null) {
                    val obj = JSONObject()
                    for (key in mExtraFields.keys) {
                        obj.put(key, mExtraFields[key])
                    }
                    request.customUserData = obj.toString()
                }
                val platformEndpoint = client.createPlatformEndpoint(request)
                platformArn = platformEndpoint.endpointArn
                // The ARN is cached before the topic subscription, so a failed subscribe still
                // leaves the endpoint reused on the next call.
                storePref("Platform.ARN", platformArn)
            }

            // The "application" protocol delivers the topic's messages to the platform endpoint.
            val result = client.subscribe(topic, "application", platformArn)
            subscriptionArn = result.subscriptionArn
            addSubscription(subscriptionArn, topic)
        } catch (ex: Exception) {
            ServiceProvider.get(CrashLoggingService::class.java).logException(ex)
            subscriptionArn = null
        }

        return subscriptionArn
    }


    override fun unsubscribeSingle(subscriptionArn: String): Boolean {
        val client = buildSnsClient()
        var success: Boolean

        try {
            client.unsubscribe(subscriptionArn)
            // The local record is removed only after the remote unsubscribe succeeds; if it
            // throws, the record is kept.
            deleteStoredSubscription(subscriptionArn)
            success = true
        } catch (ex: Exception) {
            ServiceProvider.get(CrashLoggingService::class.java).logException(ex)
            success = false
        }

        return success
    }


    /**
     * Subscribes a caller-supplied endpoint and does not touch the cached ARN or the local
     * subscription records.
     */
    override fun subscribePlatform(platformArn: String, topic: String): String? {
        val client = buildSnsClient()
        var subscriptionArn: String?

        try {
            val result = client.subscribe(topic, "application", platformArn)
            subscriptionArn = result.subscriptionArn
        } catch (ex: Exception) {
            ServiceProvider.get(CrashLoggingService::class.java).logException(ex)
            subscriptionArn = null
        }

        return subscriptionArn
    }


    override fun deletePlatformEndpoint(customEndpoint: String?): Boolean {
        // With no custom endpoint and nothing cached, there is nothing to delete, so this counts
        // as success.
        if (customEndpoint == null && loadPref("Platform.ARN") == null) {
            return true
        }

        try {
            val request = DeleteEndpointRequest()
            if (customEndpoint != null) {
                request.endpointArn = customEndpoint
            } else {
                request.endpointArn = loadPref("Platform.ARN")
            }
            buildSnsClient().deleteEndpoint(request)
            // Deleting a custom endpoint leaves the cached device endpoint in place.
            if (customEndpoint == null) {
                storePref("Platform.ARN", null)
            }
            // Stored subscriptions are cleared in both cases, even when only a custom endpoint was
            // deleted.
            deleteAllStoredSubscriptions()
        } catch (ex: Exception) {
            ServiceProvider.get(CrashLoggingService::class.java).logException(ex)
            return false
        }

        return true
    }


    override fun refreshTokenInternal() {
        // pull out the platform ARN from prefs
        var platformArn = loadPref("Platform.ARN")

        // No endpoint yet means nothing to reconcile; the first subscribe creates it.
        if (TextUtils.isEmpty(platformArn)) {
            return
        }

        try {
            // First, ask Amazon side what's the current state of the platform registration
            val request = GetEndpointAttributesRequest()
            request.endpointArn = platformArn

            val client = buildSnsClient()
            val endpointAttributes = client.getEndpointAttributes(request)

            // Next, retrieve the current token from the device
            val instanceId = MSPushes.getInstanceId(context)
            val token = instanceId.getPushToken()

            // Handle the case where the token is no longer registered
            if (null == token) {
                // Without a device token, the endpoint is left unchanged.
                return
            }

            // Nothing to do if the token is the same on both sides & the registration isn't disabled
            if (!mForceRefresh && TextUtils.equals(endpointAttributes.attributes["Token"],
                            token) && TextUtils.equals("true",
                            endpointAttributes.attributes["Enabled"]) &&
                    TextUtils.equals(loadPref("Sns.Platform.Userdata"), endpointAttributes.attributes["CustomUserData"])) {
                return
            } else {
                // The force flag is cleared before the request is sent, so a failed update does
                // not force the next refresh.
                mForceRefresh = false
            }

            // Update the platform with the current token or re-enable if necessary
            val setEndpointAttributes = SetEndpointAttributesRequest()
            setEndpointAttributes.endpointArn = platformArn
            setEndpointAttributes.addAttributesEntry("Token", token)
            setEndpointAttributes.addAttributesEntry("Enabled", "true")
            // When the extra fields are null, CustomUserData is not sent, so the remote value
            // stays as it is.
            if (mExtraFields != null) {
                val obj = JSONObject()
                for (key in mExtraFields.keys) {
                    obj.put(key, mExtraFields[key])
                }
                val customUserData = obj.toString()
                setEndpointAttributes.addAttributesEntry("CustomUserData", customUserData)
            }

            client.setEndpointAttributes(setEndpointAttributes)
        } catch (nfe: NotFoundException) {
            // The endpoint no longer exists, so the cache is cleared and the next subscribe
            // registers a new one.
            storePref("Platform.ARN", null)
            ServiceProvider.get(CrashLoggingService::class.java).logException(nfe)
        } catch (aee: AuthorizationErrorException) {
            // An authorization error also drops the cached ARN, which makes the next subscribe
            // create a fresh endpoint.
            storePref("Platform.ARN", null)
            ServiceProvider.get(CrashLoggingService::class.java).logException(aee)
        } catch (ex: Exception) {
            // Other errors keep the cached ARN, so a later refresh tries again with the same
            // endpoint.
            ServiceProvider.get(CrashLoggingService::class.java).logException(ex)
        }

    }

}
