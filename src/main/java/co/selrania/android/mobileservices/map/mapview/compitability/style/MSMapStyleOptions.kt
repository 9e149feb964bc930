/*
 * Loads a map style from a raw resource for whichever service host MSCore reports, storing it in
 * the single field that matches that host while the other stays null. Callers pass a separate
 * resource id per backend, and only the id for the active host is read.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.style

import android.content.Context
import android.content.res.Resources

import androidx.annotation.RawRes

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException

import com.google.android.gms.maps.model.MapStyleOptions
import com.huawei.hms.maps.model.MapStyleOptions as HMSMapStyleOptions

/**
 * The private constructor leaves both fields null by default, so the factory sets at most one of
 * them and consumers must read the field that matches the host mode.
 */
class MSMapStyleOptions private constructor(val gmsMapStyleOptions: MapStyleOptions? = null, val hmsMapStyleOptions: HMSMapStyleOptions? = null) {
    override fun toString(): String {
        return "Style options on [${MSCore.getServicesHostMode().localizedName}]"
    }

    companion object {
        const val SERVICE_NAME : String = "Style options"

        @Throws(Resources.NotFoundException::class)
        @JvmStatic
        fun loadRawResourceStyle(
            context: Context,
            @RawRes resourceGoogle: Int?,
            @RawRes resourceHuawei: Int?
        ): MSMapStyleOptions {
            // A null resource id for the active host yields an instance with both fields null
            // rather than an error, while UNKNOWN mode throws instead.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSMapStyleOptions(
                    gmsMapStyleOptions = resourceGoogle?.let { MapStyleOptions.loadRawResourceStyle(context, it) }
                )
                MSHostMode.HUAWEI_HMS -> MSMapStyleOptions(
                    hmsMapStyleOptions = resourceHuawei?.let { HMSMapStyleOptions.loadRawResourceStyle(context, it) }
                )
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }
    }
}
