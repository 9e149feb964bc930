/*
 * Creates the push-notification SNS manager that matches the device's services host. Builder
 * collects the settings and build() checks them, then passes them to create(). create() asks
 * MSCore for the host mode and returns the Google or Huawei client.
 */
package co.selrania.android.mssns

import android.content.Context

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mssns.clients.GMSAmazonSnsManager
import co.selrania.android.mssns.clients.HMSAmazonSnsManager
import co.selrania.android.mssns.clients.IAmazonSnsManager

import com.amazonaws.regions.Regions

import java.util.HashMap

object AmazonSnsManager {

    const val SERVICE_NAME = "PNS Amazon SNS Manager"

    /**
     * The when covers all three host modes, so each call either returns a client or throws. On a
     * device whose host mode is UNKNOWN, build() therefore throws MSUnknownServiceHostException
     * instead of returning a manager.
     */
    private fun create(extraFields: HashMap<String, String>?, appId: String, regions: Regions, identityPoolId:
    String, senderId: String, context: Context): IAmazonSnsManager = when (MSCore.getServicesHostMode()) {
        MSHostMode.GOOGLE_SERVICES -> GMSAmazonSnsManager(extraFields, appId, regions, identityPoolId, senderId, context)

        MSHostMode.HUAWEI_HMS -> HMSAmazonSnsManager(extraFields, appId, regions, identityPoolId, senderId, context)

        MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
    }


    data class Subscription(
            val subscriptionArn: String,
            val topicArn: String)


    class Builder {

        private var mAppId: String? = null
        private var mContext: Context? = null
        /**
         * The region defaults to EU_WEST_1 when forRegion is never called.
         */
        private var mRegions: Regions = Regions.EU_WEST_1
        private var mIdentityPoolId: String? = null
        /**
         * Starts as an empty map, but forExtraFields can set it to null. The clients then skip
         * custom user data entirely, instead of sending an empty JSON object.
         */
        private var mExtraFields: HashMap<String, String>? = HashMap()
        private var mSenderId: String? = null


        fun forAppId(appId: String): Builder {
            mAppId = appId
            return this
        }


        fun forRegion(regions: Regions): Builder {
            mRegions = regions
            return this
        }


        fun forIdentityPoolId(poolId: String): Builder {
            mIdentityPoolId = poolId
            return this
        }


        fun forExtraFields(extraFields: HashMap<String, String>?): Builder {
            mExtraFields = extraFields
            return this
        }


        fun forSenderId(senderId: String): Builder {
            mSenderId = senderId
            return this
        }


        fun withContext(context: Context): Builder {
            mContext = context
            return this
        }


        fun build(): IAmazonSnsManager {
            // Only appId, context and identityPoolId are required. Region keeps its default, and
            // the extra fields and sender id may stay unset.
            if (mAppId == null || mContext == null || mIdentityPoolId == null) {
                throw RuntimeException("You need to set: url, appId, topic, context")
            }

            // An unset sender id is passed on as an empty string rather than null.
            return AmazonSnsManager.create(mExtraFields, mAppId!!, mRegions, mIdentityPoolId!!, mSenderId ?: "",
                    mContext!!)
        }

    }

}
