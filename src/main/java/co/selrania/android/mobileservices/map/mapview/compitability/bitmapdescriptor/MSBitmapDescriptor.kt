/*
 * Wraps a marker icon for either the Google or the Huawei map service in one type, so calling code
 * can build icons without knowing which service the device uses. The nested factory asks MSCore
 * for the current host mode on each call and forwards to the matching vendor
 * BitmapDescriptorFactory. It stores the result in one of the two fields and leaves the other
 * null. The companion's create overloads wrap a vendor descriptor that was already built. When the
 * host mode is UNKNOWN, every factory method throws MSUnknownServiceHostException.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor

import android.graphics.Bitmap
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

class MSBitmapDescriptor {
    /**
     * Set only when the wrapper was built for Google services and null otherwise, so callers must
     * check which field is non-null before handing it to a map.
     */
    val gmsBitmapDescriptor: BitmapDescriptor?
    val hmsBitmapDescriptor: com.huawei.hms.maps.model.BitmapDescriptor?

    private constructor(
        gmsBitmapDescriptor: BitmapDescriptor? = null,
        hmsBitmapDescriptor: com.huawei.hms.maps.model.BitmapDescriptor? = null
    ) {
        // Every path through create or the factory passes one descriptor, so the other field keeps
        // its null default.
        this.gmsBitmapDescriptor = gmsBitmapDescriptor
        this.hmsBitmapDescriptor = hmsBitmapDescriptor
    }

    companion object {

        /**
         * Passed to MSUnknownServiceHostException so the error names the service that failed.
         */
        const val SERVICE_NAME = "Bitmap Descriptor"

        /**
         * Hues in degrees around the colour wheel, meant for defaultMarker(value), which forwards
         * them unchanged to the vendor factory.
         */
        const val HUE_RED = 0.0f
        const val HUE_ORANGE = 30.0f
        const val HUE_YELLOW = 60.0f
        const val HUE_GREEN = 120.0f
        const val HUE_CYAN = 180.0f
        const val HUE_AZURE = 210.0f
        const val HUE_BLUE = 240.0f
        const val HUE_VIOLET = 270.0f
        const val HUE_MAGENTA = 300.0f
        const val HUE_ROSE = 330.0f

        /**
         * Wraps a descriptor already made with the Google SDK without consulting the host mode, so
         * the wrapper can disagree with the mode MSCore reports.
         */
        @JvmStatic
        fun create(gmsBitmapDescriptor: BitmapDescriptor): MSBitmapDescriptor {
            return MSBitmapDescriptor(gmsBitmapDescriptor = gmsBitmapDescriptor)
        }

        /**
         * The Huawei counterpart of the overload above; it also ignores the host mode.
         */
        @JvmStatic
        fun create(hmsBitmapDescriptor: com.huawei.hms.maps.model.BitmapDescriptor): MSBitmapDescriptor {
            return MSBitmapDescriptor(hmsBitmapDescriptor = hmsBitmapDescriptor)
        }
    }

    /**
     * The host mode is read again on every call rather than cached, so a result always follows the
     * mode in force at that moment.
     */
    object MSBitmapDescriptorFactory {
        @JvmStatic
        fun fromAsset(asset: String): MSBitmapDescriptor {
            // With GOOGLE_SERVICES, fromAsset("pin.png") yields a wrapper whose
            // gmsBitmapDescriptor is set and whose hmsBitmapDescriptor is null.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES ->
                    MSBitmapDescriptor(
                        gmsBitmapDescriptor = BitmapDescriptorFactory.fromAsset(asset)
                    )
                MSHostMode.HUAWEI_HMS ->
                    MSBitmapDescriptor(
                        hmsBitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromAsset(asset)
                    )
                // Because this when has no else branch, adding a value to MSHostMode stops this
                // file compiling until each factory method handles it.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }

        @JvmStatic
        fun fromBitmap(bitmap: Bitmap): MSBitmapDescriptor {
            // The Bitmap goes straight to the vendor factory, so any checks on it are the
            // vendor's.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES ->
                    MSBitmapDescriptor(
                        gmsBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
                    )
                MSHostMode.HUAWEI_HMS ->
                    MSBitmapDescriptor(
                        hmsBitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap)
                    )
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }

        @JvmStatic
        fun fromFile(file: String): MSBitmapDescriptor {
            // The file name is forwarded unchanged; resolving it is left to the vendor SDK.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES ->
                    MSBitmapDescriptor(
                        gmsBitmapDescriptor = BitmapDescriptorFactory.fromFile(file)
                    )
                MSHostMode.HUAWEI_HMS ->
                    MSBitmapDescriptor(
                        hmsBitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromFile(file)
                    )
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }

        @JvmStatic
        fun fromPath(path: String): MSBitmapDescriptor {
            // The path string is forwarded as given, with no check that it exists.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES ->
                    MSBitmapDescriptor(
                        gmsBitmapDescriptor = BitmapDescriptorFactory.fromPath(path)
                    )
                MSHostMode.HUAWEI_HMS ->
                    MSBitmapDescriptor(
                        hmsBitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromPath(path)
                    )
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }

        @JvmStatic
        fun fromResource(resource: Int): MSBitmapDescriptor {
            // Expects an Android resource id; an invalid id surfaces as whatever the vendor
            // factory does with it.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES ->
                    MSBitmapDescriptor(
                        gmsBitmapDescriptor = BitmapDescriptorFactory.fromResource(resource)
                    )
                MSHostMode.HUAWEI_HMS ->
                    MSBitmapDescriptor(
                        hmsBitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.fromResource(resource)
                    )
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }

        @JvmStatic
        fun defaultMarker(): MSBitmapDescriptor {
            // Uses the vendor's own default marker colour.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES ->
                    MSBitmapDescriptor(
                        gmsBitmapDescriptor = BitmapDescriptorFactory.defaultMarker()
                    )
                MSHostMode.HUAWEI_HMS ->
                    MSBitmapDescriptor(
                        hmsBitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.defaultMarker()
                    )
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }

        @JvmStatic
        fun defaultMarker(value: Float): MSBitmapDescriptor {
            // The value is forwarded unchanged, so HUE_AZURE gives a 210-degree marker, and any
            // range check is the vendor's.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES ->
                    MSBitmapDescriptor(
                        gmsBitmapDescriptor = BitmapDescriptorFactory.defaultMarker(value)
                    )
                MSHostMode.HUAWEI_HMS ->
                    MSBitmapDescriptor(
                        hmsBitmapDescriptor = com.huawei.hms.maps.model.BitmapDescriptorFactory.defaultMarker(value)
                    )
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }
    }
}
