/*
 * Adapts a Kotlin function to the GMS OnFailureListener interface, passing each reported exception
 * straight through.
 */
package co.selrania.android.mobileservices.core.compatibility

import com.google.android.gms.tasks.OnFailureListener

class GmsOnFailureListenerAdapter(private val function: (Exception) -> Unit) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        function(exception)
    }
}
