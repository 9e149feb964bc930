/*
 * Plain holder for a marker's distance, key-value data and visibility flag.
 */
package com.briterio.pois.model.pojo

class ArMarker {
    var distance: Int = 0
    var mapobject: Map<String, Any>? = null
    var always_visible: Boolean = false
}
