/*
 * Signals that no client for a named module was found, optionally wrapping a cause.
 */
package co.selrania.android.mobileservices.core.extra

class MSUnknownServiceHostException @JvmOverloads constructor(
    module: String,
    throwable: Throwable? = null) : IllegalStateException(createMessage(module), throwable) {

    companion object {
        /**
         * The module name is inserted into a fixed two-line message, so callers pass only the
         * name.
         */
        private fun createMessage(module: String) : String
                = "Unable to find any available $module client.\n" +
                "Please check available services on device."
    }
}
