/*
 * Adapts a Huawei Mobile Services ground overlay options object to the shared
 * IMSGroundOverlayOptions interface. Each property getter reads the wrapped HMS value. For
 * coordinates, bounds and images, the getter converts that value into the library's own MS types.
 * Each configuring method converts its MS arguments to HMS types, calls the matching HMS method
 * and passes the result to MSGroundOverlayOptions.create, so callers keep working with the
 * interface. Requests for the Google counterpart fail, because only the HMS object is held.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.MSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds
import com.huawei.hms.maps.model.GroundOverlayOptions

/**
 * The wrapped HMS options are the single source of every value this class reports.
 */
internal class HMSGroundOverlayOptionsClient(override val hmsGroundOverlayOptions: GroundOverlayOptions) :
    IMSGroundOverlayOptions {
    /**
     * Every read throws MSUnknownServiceHostException; no Google options exist behind this client.
     */
    override val gmsGroundOverlayOptions: com.google.android.gms.maps.model.GroundOverlayOptions
        get() = throw MSUnknownServiceHostException("Ground overlay options")
    /**
     * Null when the HMS options hold no location, since MSLatLng.create returns null for a null
     * input.
     */
    override val location: MSLatLng?
        get() = MSLatLng.create(hmsGroundOverlayOptions.location)

    override val width: Float
        get() = hmsGroundOverlayOptions.width

    override val height: Float
        get() = hmsGroundOverlayOptions.height

    /**
     * Each corner of the HMS bounds is converted separately through MSLatLng.create.
     */
    override val bounds: MSLatLngBounds?
        get() = MSLatLngBounds.create(hmsGroundOverlayOptions.bounds)

    override val bearing: Float
        get() = hmsGroundOverlayOptions.bearing

    override val image: MSBitmapDescriptor
        get() = MSBitmapDescriptor.create(hmsGroundOverlayOptions.image)

    override val zIndex: Float
        get() = hmsGroundOverlayOptions.zIndex

    override val visible: Boolean
        get() = hmsGroundOverlayOptions.isVisible

    override val transparency: Float
        get() = hmsGroundOverlayOptions.transparency

    override val anchorU: Float
        get() = hmsGroundOverlayOptions.anchorU

    override val anchorV: Float
        get() = hmsGroundOverlayOptions.anchorV

    override val clickable: Boolean
        get() = hmsGroundOverlayOptions.isClickable

    /**
     * The MS bounds are turned into a fresh HMS LatLngBounds via asHms, which passes null corners
     * through unchanged.
     */
    override fun positionFromBounds(latLngBounds: MSLatLngBounds): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.positionFromBounds(latLngBounds.asHms))
    }

    override fun position(latLng: MSLatLng, width: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.position(latLng.asHms, width))
    }

    /**
     * Passes both width and height to HMS, while the overload above passes the width alone.
     */
    override fun position(latLng: MSLatLng, width: Float, height: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.position(latLng.asHms, width, height))
    }

    /**
     * The descriptor must carry an HMS bitmap descriptor; a null one makes the !! operator throw
     * NullPointerException before HMS is called.
     */
    override fun image(descriptor: MSBitmapDescriptor): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.image(descriptor.hmsBitmapDescriptor!!))
    }

    override fun bearing(bearing: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.bearing(bearing))
    }

    override fun zIndex(zIndex: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.zIndex(zIndex))
    }

    override fun visible(visible: Boolean): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.visible(visible))
    }

    override fun transparency(transparency: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.transparency(transparency))
    }

    override fun anchor(anchorU: Float, anchorV: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.anchor(anchorU, anchorV))
    }

    override fun clickable(clickable: Boolean): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(hmsGroundOverlayOptions.clickable(clickable))
    }
}
