@file:JvmName("StringUtilsKt")

package co.selrania.android.utils.kotlin

/**
 * Returns either this String, if it is non-empty, or the passed alternative String.
 *
 * @return Either this String or the alternative String.
 */
fun String?.ifNonEmptyOr(altValue: String) = if (this.isNullOrEmpty()) altValue else this!!
