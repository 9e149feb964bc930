/*
 * Builds IMSPolygonOptions instances. Each one wraps a client for either Google or Huawei maps.
 * The create() overload with no arguments picks the client from the host mode that MSCore reports.
 * The other overloads and the asMS extensions wrap native options that the caller already has, and
 * they don't check the host mode.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.clients.GMSPolygonOptionsClient
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.clients.HMSPolygonOptionsClient

import com.google.android.gms.maps.model.PolygonOptions
import com.huawei.hms.maps.model.PolygonOptions as HMSPolygonOptions

import kotlin.jvm.JvmStatic

/**
 * The constructor is private, so instances come only from the companion factories. Class
 * delegation forwards every IMSPolygonOptions member to the wrapped client.
 */
class MSPolygonOptions private constructor(client: IMSPolygonOptions) :
    IMSPolygonOptions by client {
    companion object {
        const val SERVICE_NAME = "Polygon Options"

        @JvmStatic
        fun create(): IMSPolygonOptions {
            // The when has no else branch. As an expression it must cover every MSHostMode value,
            // so it has to be updated if a new mode is added.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> MSPolygonOptions(GMSPolygonOptionsClient(PolygonOptions()))
                MSHostMode.HUAWEI_HMS -> MSPolygonOptions(HMSPolygonOptionsClient(HMSPolygonOptions()))
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }

        /**
         * Inside the companion, this extension needs the companion in scope at the call site. It
         * is the same as create(this).
         */
        @JvmStatic
        fun PolygonOptions.asMS(): IMSPolygonOptions {
            return MSPolygonOptions.create(this)
        }

        @JvmStatic
        fun HMSPolygonOptions.asMS(): IMSPolygonOptions {
            return MSPolygonOptions.create(this)
        }

        @JvmStatic
        fun create(gmsOptions: PolygonOptions): IMSPolygonOptions {
            return MSPolygonOptions(GMSPolygonOptionsClient(gmsOptions))
        }

        @JvmStatic
        fun create(hmsOptions: HMSPolygonOptions): IMSPolygonOptions {
            return MSPolygonOptions(HMSPolygonOptionsClient(hmsOptions))
        }
    }

    /**
     * The host mode is read when toString is called, not taken from the wrapped client. An options
     * object built with create(gmsOptions) on a Huawei host reports the Huawei mode.
     */
    override fun toString(): String {
        return "${SERVICE_NAME} on [${MSCore.getServicesHostMode().localizedName}]"
    }
}
