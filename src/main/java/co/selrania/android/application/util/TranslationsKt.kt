/*
 * Null receivers give null; others forward their pairs to Translations.translate.
 */
@file:JvmName("TranslationsKt")

package co.selrania.android.application.util

fun String?.translate(vararg pairs: Pair<String, String>): String? = this?.let { Translations.translate(it, *pairs) }
