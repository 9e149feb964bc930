/*
 * Names the services hosts with display labels and picks GOOGLE_SERVICES as fallback.
 */
package co.selrania.android.mobileservices.core.enums

enum class MSHostMode(val localizedName: String) {
    GOOGLE_SERVICES("Google host"),
    HUAWEI_HMS("Huawei host"),
    UNKNOWN("Unknown host");

    companion object {
        /**
         * An alias for GOOGLE_SERVICES, not a separate constant.
         */
        val FALLBACK_MODE = GOOGLE_SERVICES
    }
}
