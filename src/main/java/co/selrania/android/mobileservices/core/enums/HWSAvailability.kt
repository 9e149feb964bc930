/*
 * Enumerates availability states, each with a fixed integer code; codes are not contiguous.
 */
package co.selrania.android.mobileservices.core.enums

enum class HWSAvailability(val code: Int) {
    AVAILABLE(0),
    NOT_AVAILABLE(1),
    INSTALLED_BUT_OUTDATED(2),
    INSTALLED_BUT_NOT_AVAILABLE(3),
    INSTALLED_NOT_OFFICIAL(9),
    DEVICE_IS_TOO_OLD(21)
}
