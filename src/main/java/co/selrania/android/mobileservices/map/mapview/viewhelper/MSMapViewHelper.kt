/*
 * Picks a map back end at runtime from the host mode that MSCore reports, and wraps it in a single
 * IMSMapViewHelper. The context-based create builds the matching platform MapView. It then calls
 * one of the two view-based creates, which wrap that view in GMSMapViewHelper or HMSMapViewHelper.
 * Kotlin delegation forwards every interface call on the result to that wrapped helper.
 */
package co.selrania.android.mobileservices.map.mapview.viewhelper

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.view.MSMapView
import co.selrania.android.mobileservices.map.mapview.viewhelper.clients.GMSMapViewHelper
import co.selrania.android.mobileservices.map.mapview.viewhelper.clients.HMSMapViewHelper

import com.google.android.gms.maps.MapView as GoogleMapView
import com.huawei.hms.maps.MapView as HuaweiMapView

/**
 * The private constructor forces construction through the create methods, and only toString is
 * overridden.
 */
class MSMapViewHelper private constructor(client: IMSMapViewHelper) :
    IMSMapViewHelper by client {

    override fun toString(): String {
        // The host mode is read again on each call, so the text shows the current mode, not the
        // mode at creation.
        return "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"
    }

    companion object {
        const val SERVICE_NAME = "MS Map View helper"

        @JvmStatic
        @JvmOverloads
        @Throws(MSUnknownServiceHostException::class)
        fun create(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0,
            mapViewMode: MSMapView.MSMapViewMode = MSMapView.MSMapViewMode.DEFAULT_MODE
        ): IMSMapViewHelper {
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> {
                    // When attrs is null, the single-argument Google constructor is used, so
                    // defStyleAttr is ignored in that case.
                    create(
                            gmsMapView = attrs?.let { GoogleMapView(context, it, defStyleAttr) } ?: GoogleMapView(context),
                            mapViewMode = mapViewMode
                    )
                }
                MSHostMode.HUAWEI_HMS -> {
                    create(
                            hmsMapView = HuaweiMapView(context, attrs, defStyleAttr),
                            mapViewMode = mapViewMode
                    )
                }
                // No view is built when the host is unknown.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }

        @JvmStatic
        fun create(
            gmsMapView: GoogleMapView,
            mapViewMode: MSMapView.MSMapViewMode
        ): IMSMapViewHelper =
            MSMapViewHelper(client = GMSMapViewHelper(gmsMapView, mapViewMode))

        @JvmStatic
        fun create(
            hmsMapView: HuaweiMapView,
            mapViewMode: MSMapView.MSMapViewMode
        ): IMSMapViewHelper =
            MSMapViewHelper(client = HMSMapViewHelper(hmsMapView, mapViewMode))
    }

}
