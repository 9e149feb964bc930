/*
 * Names of stored values, each carrying the string that Prefs uses as its Storage key.
 */
package com.briterio.core

enum class Key(val value: String) {
    EDITION_DATA("edition_data"),
    SELECTED_EDITION("selected_edition")
}
