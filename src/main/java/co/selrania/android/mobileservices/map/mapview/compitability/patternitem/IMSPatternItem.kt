/*
 * Declares the Google and Huawei pattern items that each MS pattern item wrapper must expose.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.patternitem

import com.google.android.gms.maps.model.PatternItem as GooglePatternItem
import com.huawei.hms.maps.model.PatternItem as HuaweiPatternItem

interface IMSPatternItem {

    val gmsPatternItem: GooglePatternItem
    val hmsPatternItem: HuaweiPatternItem

}
