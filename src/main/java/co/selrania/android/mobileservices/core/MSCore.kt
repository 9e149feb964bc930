package co.selrania.android.mobileservices.core

import android.app.Application
import android.content.Context
import android.util.Log
import co.selrania.android.mobileservices.core.enums.HWSAvailability
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.enums.MSHostMode.Companion.FALLBACK_MODE
import co.selrania.android.mobileservices.core.enums.MSHostMode.GOOGLE_SERVICES
import co.selrania.android.mobileservices.core.enums.MSHostMode.HUAWEI_HMS
import co.selrania.android.mobileservices.core.enums.MSHostMode.UNKNOWN
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.huawei.hms.api.HuaweiApiAvailability
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * <p><b>[MSCore]</b></br></br>
 * Mobile Services library core util
</p> */
object MSCore {

    /*****************************************************
     * Public properties
     *****************************************************/
    private var servicesHostModeInternal: MSHostMode? = null
    /**
     * @return current [MSHostMode]
     * @throws IllegalStateException if host mode is null
     * Remember to call [MSCore.init] first
     */
    @JvmStatic
    @get:JvmName("servicesHostModeValue")
    val servicesHostMode: MSHostMode
        get() = servicesHostModeInternal
            ?: throw IllegalStateException("MobileServices - wrong state: servicesMode is not initialized. Did you call init method?")

    @JvmStatic
    fun getServicesHostMode(): MSHostMode = servicesHostMode

    // ---------------------- Flags ----------------------------------------------------------------------
    /**
     * @return true when init was called
     */
    @JvmStatic
    val isInitialized: Boolean
        get() = servicesHostModeInternal != null

    /*****************************************************
     * Public methods
     *****************************************************/
    /**
     * Initialize mobile services core.
     * Host mode detection is used to determine mobile services provider at runtime.
     * Prioritize Google Services over HMS.
     * @param context caller context. Application context recommended
     * @param onServicesInit listener invoked when host mode has been resolved, implement it to resolve further logic. Remember to always call super
     * @param fallbackTo fallback [MSHostMode] value to use when host mode can't be detected. [MSHostMode.FALLBACK_MODE] used by default
     */
    @JvmStatic
    @JvmOverloads
    fun init(context: Context, onServicesInit: OnServicesInit = OnServicesInit(),
             fallbackTo: MSHostMode = FALLBACK_MODE) {
        // detect which services mode is available
        val serviceMode = detectAvailability(context, fallbackTo)
        // remember this choice, so the callback can read it
        servicesHostModeInternal = serviceMode
        // invoke callback
        serviceDetected(context, serviceMode, onServicesInit)

    }

    /**
     * Alias of [MSCore.init]
     */
    @JvmStatic
    @JvmOverloads
    fun initMobileServices(application: Application, onServicesInit: OnServicesInit = OnServicesInit(),
                                fallbackTo: MSHostMode = FALLBACK_MODE) {
        init(application, onServicesInit, fallbackTo)
    }

    /**
     * @param context context, used to detect google services availability
     * @return true if Google mobile services are available on this device
     */
    @JvmStatic
    fun isGoogleServicesAvailable(context: Context) = googleServiceStateCode(context) == ConnectionResult.SUCCESS

    /**
     * @param context context, used to detect HMS availability
     * @return true if Huawei HMS are available on this device
     */
    @JvmStatic
    fun isHuaweiServicesAvailable(context: Context) = huaweiServicesStateCode(context)==HWSAvailability.AVAILABLE.code

    /**
     * Alias for [HuaweiApiAvailability.isHuaweiMobileServicesAvailable]
     * @param context context used for [HuaweiApiAvailability]
     * @return state of HMS, where [HWSAvailability.AVAILABLE] code equals AVAILABLE
     */
    @JvmStatic
    fun huaweiServicesStateCode(context: Context) =
        HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context)

    /**
     * Alias for [GoogleApiAvailability.isGooglePlayServicesAvailable]
     * @param context context used for [GoogleApiAvailability]
     * @return state of Google services, where [ConnectionResult.SUCCESS] equals AVAILABLE
     */
    @JvmStatic
    fun googleServiceStateCode(context: Context): Int =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)

    /*****************************************************
     * Private methods
     *****************************************************/
    /**
     * Detect which host mode is available on this device, if any.
     * @param context context, used to detect Google services and Huawei HMS availability
     * @param fallbackTo fallback mode value used when mode can't be detected
     * @return available HostMode or [fallbackTo]
     */
    private fun detectAvailability(context: Context, fallbackTo: MSHostMode): MSHostMode {
        // Google is checked first, so a device offering both Google services and HMS always
        // resolves to GOOGLE_SERVICES.
        return context.run {
            when {
                // Google mobile services take priority
                isGoogleServicesAvailable(context) -> GOOGLE_SERVICES
                // Reached only when the Google check did not return ConnectionResult.SUCCESS; HMS
                // counts only when its state code equals HWSAvailability.AVAILABLE.code.
                isHuaweiServicesAvailable(context) -> HUAWEI_HMS
                else -> {
                    // A warning is logged each time neither provider is available, naming the
                    // fallback that will be used.
                    Log.w(this@MSCore.javaClass.name, "Unable to detect host mode! Fallback to ${fallbackTo.localizedName}")
                    // The fallback is returned as given and not checked, so a fallback of
                    // GOOGLE_SERVICES or HUAWEI_HMS is used even when that provider is
                    // unavailable.
                    fallbackTo
                }
            }
        }
    }

    /**
     * Lookup for the proper callback
     * @param context context
     * @param serviceMode resolved mode to be used by callback
     * @param onServicesInit listener used as a callback
     */
    private fun serviceDetected(context: Context, serviceMode: MSHostMode, onServicesInit: OnServicesInit) {
        // servicesHostModeInternal is assigned before this dispatch, so a callback can read
        // servicesHostMode and isInitialized.
        when (serviceMode) {
            // A fallback of GOOGLE_SERVICES also lands here, so Firebase is initialized even when
            // Play services were not detected.
            GOOGLE_SERVICES -> onServicesInit.onGoogleServicesInit(context)
            HUAWEI_HMS -> onServicesInit.onHuaweiServicesInit(context)
            // onUnresolvedHost runs only when the resolved mode is UNKNOWN; any other fallback
            // mode triggers no callback.
            UNKNOWN -> onServicesInit.onUnresolvedHost()
            else -> {}
        }
    }

    /*****************************************************
     * Inner classes
     *****************************************************/
    /**
     * When host mode is detected, one of listener's methods is called.
     * Override to implement channel-specific callbacks like initializing
     * other singletons.
     * Remember to always call super
     */
    open class OnServicesInit {
        /**
         * Called when Google services are available on this device.
         * Initializes Firebase.
         */
        open fun onGoogleServicesInit(context: Context) {
            // Firebase is initialized only from this base method, so an override that skips super
            // leaves Firebase uninitialized on the Google path.
            FirebaseApp.initializeApp(context)
        }

        /**
         * Called when Huawei HMS are available on this device.
         */
        open fun onHuaweiServicesInit(context: Context) {
        }

        /**
         * Called when host mode can't be detected and fallback value is [MSHostMode.UNKNOWN]
          */
        open fun onUnresolvedHost() {
            // NOP
        }

    }
}
