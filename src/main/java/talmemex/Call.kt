/*
 * Mutable call record whose timestamp defaults to creation time in milliseconds.
 */
package talmemex

class Call {
    var id: Long = 0
    var type: String? = null
    var url: String? = null
    var name: String? = null
    var description: String? = null
    var timestamp: Long = System.currentTimeMillis()
}
