/*
 * Builds a readable dump of an Intent's extras, one dashed block per key, closed by a row of
 * equals signs.
 */
@file:JvmName("IntentUtilsKt")

package co.selrania.android.utils.kotlin

import android.content.Intent

/**
 * Returns the content of all Extras as a String
 */
public fun Intent.dumpExtras(): String {
	// Null extras make the safe call yield null, which is not false, so both null and empty give
	// "".
	if (extras?.isEmpty() != false) return ""
	StringBuilder().apply {
		for (key in extras!!.keySet()) {
			append("--------")
			appendln()
			append(key.toString())
			append(" -> ")
			append(extras!!.get(key))
			appendln()
		}
		append("==================================")
		appendln()
	}.toString().also {
		return it
	}
}
