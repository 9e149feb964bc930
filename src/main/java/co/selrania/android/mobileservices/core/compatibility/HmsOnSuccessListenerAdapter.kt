/*
 * Adapts a Kotlin function to HMS OnSuccessListener, forwarding each result, possibly null,
 * unchanged.
 */
package co.selrania.android.mobileservices.core.compatibility

import com.huawei.hmf.tasks.OnSuccessListener

class HmsOnSuccessListenerAdapter(private val function: (Any?) -> Unit) : OnSuccessListener<Any> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
