/*
 * Gives callers one marker options type whatever the map backend is. Factory methods in the
 * companion wrap a Google or Huawei MarkerOptions in the matching client, or pick a client from
 * the global host mode. The resulting object forwards every property and setter to that client. No
 * state lives here beyond the delegate, so which backend object is available, and whether a setter
 * returns a fresh wrapper, come from the client chosen at creation.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.markeroptions

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.clients.GMSMarkerOptionsClient
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.clients.HMSMarkerOptionsClient

import com.google.android.gms.maps.model.MarkerOptions as GMSMarkerOptions
import com.huawei.hms.maps.model.MarkerOptions as HMSMarkerOptions

import kotlin.jvm.JvmStatic

class MSMarkerOptions private constructor(
    private val delegate: IMSMarkerOptions
) : IMSMarkerOptions {
    /**
     * Reads the global host mode at call time, so the text names the current mode rather than the
     * kind of client in the delegate.
     */
    override fun toString(): String = "Marker options on [${MSCore.servicesHostMode.localizedName}]"

    companion object {
        const val SERVICE_NAME = "Marker options"

        @JvmStatic
        fun GMSMarkerOptions.asMS(): IMSMarkerOptions = create(this)

        @JvmStatic
        fun HMSMarkerOptions.asMS(): IMSMarkerOptions = create(this)

        @JvmStatic
        fun create(gmsOptions: GMSMarkerOptions): IMSMarkerOptions = MSMarkerOptions(GMSMarkerOptionsClient(gmsOptions))

        @JvmStatic
        fun create(hmsOptions: HMSMarkerOptions): IMSMarkerOptions = MSMarkerOptions(HMSMarkerOptionsClient(hmsOptions))

        @JvmStatic
        fun create(): MSMarkerOptions {
            return when (MSCore.servicesHostMode) {
                MSHostMode.GOOGLE_SERVICES -> MSMarkerOptions(GMSMarkerOptionsClient(GMSMarkerOptions()))
                MSHostMode.HUAWEI_HMS -> MSMarkerOptions(HMSMarkerOptionsClient(HMSMarkerOptions()))
                else -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }
    }

    override val gmsMarkerOptions get() = delegate.gmsMarkerOptions

    override val hmsMarkerOptions get() = delegate.hmsMarkerOptions

    override val position get() = delegate.position

    /**
     * Setters return whatever the delegate returns, which with the Google client is a new wrapper
     * and not this object.
     */
    override fun position(position: MSLatLng) = delegate.position(position)

    override fun zIndex(index: Float) = delegate.zIndex(index)

    override fun anchor(u: Float, v: Float) = delegate.anchor(u, v)

    override fun icon(descriptor: MSBitmapDescriptor?) = delegate.icon(descriptor)

    override fun infoWindowAnchor(x: Float, y: Float) = delegate.infoWindowAnchor(x, y)

    override fun title(title: String?) = delegate.title(title)

    override fun snippet(snippet: String?) = delegate.snippet(snippet)

    override fun draggable(draggable: Boolean) = delegate.draggable(draggable)

    override fun visible(visible: Boolean) = delegate.visible(visible)

    override fun flat(flat: Boolean) = delegate.flat(flat)

    override fun rotation(rotation: Float) = delegate.rotation(rotation)

    override fun alpha(alpha: Float) = delegate.alpha(alpha)


    override val title get() = delegate.title
    override val snippet get() = delegate.snippet
    override val anchorU get() = delegate.anchorU
    override val anchorV get() = delegate.anchorV
    override val draggable get() = delegate.draggable
    override val visible get() = delegate.visible
    override val flat get() = delegate.flat
    override val rotation get() = delegate.rotation
    override val infoWindowAnchorU get() = delegate.infoWindowAnchorU
    override val infoWindowAnchorV get() = delegate.infoWindowAnchorV
    override val alpha get() = delegate.alpha
    override val icon get() = delegate.icon
    override val zIndex get() = delegate.zIndex
}
