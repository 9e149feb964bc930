/*
 * Wraps a Huawei PatternItem as an IMSPatternItem: hmsPatternItem returns the wrapped object, and
 * gmsPatternItem has no Google equivalent to give back.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.patternitem.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.patternitem.IMSPatternItem
import com.google.android.gms.maps.model.PatternItem
import com.huawei.hms.maps.model.PatternItem as HuaweiPatternItem

data class HMSPatternItemClient(
    val patternItem: HuaweiPatternItem
) : IMSPatternItem {

    override val hmsPatternItem: HuaweiPatternItem
        get() = this.patternItem

    /**
     * Every read throws MSUnknownServiceHostException, so this client only works on code paths
     * that read the Huawei side.
     */
    override val gmsPatternItem: PatternItem
        get() = throw MSUnknownServiceHostException("Patter Item")
}
