/*
 * Builds the common pattern item wrapper. Each create overload picks the Google or Huawei client
 * by argument type. MSPatternItem passes both platform getters to that client through Kotlin
 * delegation.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.patternitem

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.map.mapview.compitability.patternitem.clients.GMSPatternItemClient
import co.selrania.android.mobileservices.map.mapview.compitability.patternitem.clients.HMSPatternItemClient

import com.google.android.gms.maps.model.PatternItem as GooglePatternItem
import com.huawei.hms.maps.model.PatternItem as HuaweiPatternItem

class MSPatternItem(client: IMSPatternItem) : IMSPatternItem by client {

    /**
     * The label reads MSCore's host mode when called, not the kind of client that is wrapped.
     */
    override fun toString(): String =
        "Patter Item on [${MSCore.servicesHostMode.localizedName}]"

    companion object {

        // Constant
        const val SERVICE_NAME = "Patter Item"

        @JvmStatic
        fun create(patternItem: GooglePatternItem): IMSPatternItem =
            MSPatternItem(GMSPatternItemClient(patternItem))

        @JvmStatic
        fun create(patternItem: HuaweiPatternItem): IMSPatternItem =
            MSPatternItem(HMSPatternItemClient(patternItem))

        /**
         * Shortcut extensions for create that work where the companion's members are in scope.
         */
        @JvmStatic
        fun GooglePatternItem.asMS() = create(this)

        @JvmStatic
        fun HuaweiPatternItem.asMS() = create(this)

    }

}
