package talmemex

import android.os.Bundle

/**
 * Message direction values, separate from the call TYPE_ constants.
 */
const val MESSAGETYPE_INCOMING = "incoming"
const val MESSAGETYPE_OUTGOING = "outgoing"
const val MESSAGETYPE_ERROR = "error"

const val TYPE_GET = "GET"
const val TYPE_POST = "POST"
const val TYPE_PUT = "PUT"
const val TYPE_DELETE = "DELETE"
const val TYPE_HEAD = "HEAD"
/**
 * HTTP verbs only; SMS, SOCKET and PUSH are call types outside this list.
 */
val TYPES_HTTP = arrayOf(TYPE_GET, TYPE_POST, TYPE_PUT, TYPE_DELETE, TYPE_HEAD)

const val TYPE_SMS = "SMS"
const val TYPE_SOCKET = "SOCKET"
const val TYPE_PUSH = "PUSH"

interface TalmeMexApi {

    /**
     * Public API to get information on what happens during a call.
     */
    fun updateCall(call: Call) {
    }

    /**
     * Public API to get information on what happens during a call.
     */
    fun updateMessage(message: Message) {
    }

    fun reportMessage(
        call: Call,
        message: Message
    ) {
    }


    fun reportPush(bundle: Bundle) {
    }

    /**
     * Generic API to create a Call of the given type.
     */
    fun createGenericCall(
        type: String,
        url: String,
        name: String? = null,
        description: String? = null
    ): Call {
        // Ignores every argument: the result keeps id 0 and a null type, url, name and
        // description.
        return Call()
    }

    /**
     * SMS specific API to create a call.
     */
    fun createSmsCall(
        address: String,
        name: String? = null,
        description: String? = null
    ): Call {
        // The SMS address is stored in the call's url field.
        return createGenericCall(TYPE_SMS, address, name, description)
    }

    /**
     * Generic Socket API to create a call.
     */
    fun createSocketCall(
        url: String,
        name: String? = null,
        description: String? = null
    ): Call {
        return createGenericCall(TYPE_SOCKET, url, name, description)
    }
}
