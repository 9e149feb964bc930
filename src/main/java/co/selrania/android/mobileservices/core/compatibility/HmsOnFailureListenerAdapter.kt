/*
 * Adapts a Kotlin function to the HMS OnFailureListener, passing each exception straight through.
 */
package co.selrania.android.mobileservices.core.compatibility

import com.huawei.hmf.tasks.OnFailureListener

class HmsOnFailureListenerAdapter(private val function: (Exception) -> Unit) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        function(exception)
    }
}
