/*
 * Wraps a Google Maps PatternItem as an IMSPatternItem: gmsPatternItem returns the wrapped object,
 * and hmsPatternItem has no Huawei equivalent to give back.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.patternitem.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.patternitem.IMSPatternItem
import com.google.android.gms.maps.model.PatternItem
import com.huawei.hms.maps.model.PatternItem as HuaweiPatternItem

data class GMSPatternItemClient(
    val patternItem: PatternItem
) : IMSPatternItem {

    override val gmsPatternItem: PatternItem
        get() = this.patternItem

    /**
     * Every read throws MSUnknownServiceHostException, so this client only works on code paths
     * that read the Google side.
     */
    override val hmsPatternItem: HuaweiPatternItem
        get() = throw MSUnknownServiceHostException("Patter Item")
}
