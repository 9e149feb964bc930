/*
 * Implements the neutral ground overlay options on top of a Google Maps GroundOverlayOptions.
 * Reads convert Google values into the library's MSLatLng, MSLatLngBounds and MSBitmapDescriptor
 * wrappers, or pass numbers and flags straight through. Each setter converts its arguments to
 * Google types, calls the matching Google builder method and wraps the result again through
 * MSGroundOverlayOptions.create, so callers keep chaining on the neutral interface.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.MSGroundOverlayOptions
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds

import com.google.android.gms.maps.model.GroundOverlayOptions
import com.huawei.hms.maps.model.GroundOverlayOptions as HMSGroundOverlayOptions

internal class GMSGroundOverlayOptionsClient(
    override val gmsGroundOverlayOptions: GroundOverlayOptions
) : IMSGroundOverlayOptions {
    /**
     * A Google-backed object has no Huawei counterpart, so every read of this property throws
     * MSUnknownServiceHostException naming the service.
     */
    override val hmsGroundOverlayOptions: HMSGroundOverlayOptions
        get() {
            throw MSUnknownServiceHostException(MSGroundOverlayOptions.SERVICE_NAME)
        }

    /**
     * Getters read the Google options on each access instead of caching, so they reflect the
     * latest setter calls.
     */
    override val location: MSLatLng?
        get() = MSLatLng.create(gmsGroundOverlayOptions.location)

    override val width: Float
        get() = gmsGroundOverlayOptions.width

    override val height: Float
        get() = gmsGroundOverlayOptions.height

    // Bounds are null when the overlay was positioned by location
    override val bounds: MSLatLngBounds?
        get() = gmsGroundOverlayOptions.bounds?.let { MSLatLngBounds.create(it) }

    override val bearing: Float
        get() = gmsGroundOverlayOptions.bearing

    override val zIndex: Float
        get() = gmsGroundOverlayOptions.zIndex

    override val image: MSBitmapDescriptor
        get() = MSBitmapDescriptor.create(gmsGroundOverlayOptions.image)

    override val visible: Boolean
        get() = gmsGroundOverlayOptions.isVisible

    override val transparency: Float
        get() = gmsGroundOverlayOptions.transparency

    override val anchorU: Float
        get() = gmsGroundOverlayOptions.anchorU

    override val anchorV: Float
        get() = gmsGroundOverlayOptions.anchorV

    override val clickable: Boolean
        get() = gmsGroundOverlayOptions.isClickable

    /**
     * Google's builder methods return the same GroundOverlayOptions they are called on, so the
     * returned wrapper and this one share one underlying object and both see the change.
     */
    override fun positionFromBounds(latLngBounds: MSLatLngBounds): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(
            gmsGroundOverlayOptions.positionFromBounds(
                latLngBounds.asGms
            )
        )
    }

    /**
     * With width only, Google Maps derives the height from the image's aspect ratio; use the
     * three-argument form to set both.
     */
    override fun position(latLng: MSLatLng, width: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(
            gmsGroundOverlayOptions.position(
                latLng.asGms,
                width
            )
        )
    }

    override fun position(latLng: MSLatLng, width: Float, height: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(
            gmsGroundOverlayOptions.position(
                latLng.asGms,
                width,
                height
            )
        )
    }

    override fun image(descriptor: MSBitmapDescriptor): IMSGroundOverlayOptions {
        // Needs the descriptor's Google form; a descriptor without one makes the !! throw
        // NullPointerException before the Google options are touched.
        return MSGroundOverlayOptions.create(gmsGroundOverlayOptions.image(descriptor.gmsBitmapDescriptor!!))
    }

    override fun bearing(bearing: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(gmsGroundOverlayOptions.bearing(bearing))
    }

    override fun zIndex(zIndex: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(gmsGroundOverlayOptions.zIndex(zIndex))
    }

    override fun visible(visible: Boolean): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(gmsGroundOverlayOptions.visible(visible))
    }

    /**
     * Google reads transparency as 0 for fully opaque up to 1 for fully invisible; for example,
     * 0.25 draws the image at three-quarters opacity.
     */
    override fun transparency(transparency: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(gmsGroundOverlayOptions.transparency(transparency))
    }

    /**
     * Anchor values are fractions of the image: (0, 0) is its top-left corner and (0.5, 0.5) its
     * centre, so anchor(0.5f, 1f) puts the bottom-middle of the image on the position.
     */
    override fun anchor(anchorU: Float, anchorV: Float): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(gmsGroundOverlayOptions.anchor(anchorU, anchorV))
    }

    override fun clickable(clickable: Boolean): IMSGroundOverlayOptions {
        return MSGroundOverlayOptions.create(gmsGroundOverlayOptions.clickable(clickable))
    }
}
