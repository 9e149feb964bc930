/*
 * Exposes the integer each enum constant maps to per host.
 */
package co.selrania.android.mobileservices.core.extra

interface IMSMappedEnum {
    val gmsValue: Int

    val hmsValue: Int
}
