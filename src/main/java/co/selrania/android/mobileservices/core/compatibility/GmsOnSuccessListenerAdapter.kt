/*
 * Adapts a Kotlin function to GMS OnSuccessListener, forwarding each result, possibly null,
 * unchanged.
 */
package co.selrania.android.mobileservices.core.compatibility

import com.google.android.gms.tasks.OnSuccessListener

class GmsOnSuccessListenerAdapter(private val function: (Any?) -> Unit) : OnSuccessListener<Any> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
