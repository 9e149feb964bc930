/*
 * Mutable data holder whose strings default empty, body to zero bytes, timestamp to creation time.
 */
package talmemex

class Message {
    var id: Long = 0
    var callId: Long = 0
    var type: String = ""
    var timestamp: Long = System.currentTimeMillis()
    var status: String = ""
    var contentType: String = ""
    var headers: String = ""
    var body: ByteArray = ByteArray(0)
}
