/*
 * Builds an enum value from a raw GMS or HMS integer.
 */
package co.selrania.android.mobileservices.core.extra

interface IMSEnumConstructors<EnumType> {
    fun fromGMS(value: Int): EnumType

    fun fromHMS(value: Int): EnumType
}
