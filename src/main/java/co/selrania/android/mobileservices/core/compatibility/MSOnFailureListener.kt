/*
 * Callback that receives the exception of a failed operation, independent of either task API.
 */
package co.selrania.android.mobileservices.core.compatibility

interface MSOnFailureListener {
    fun onFailure(exception: Exception)
}
