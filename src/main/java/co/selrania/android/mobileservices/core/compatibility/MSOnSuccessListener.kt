/*
 * Declares one callback that receives a task's result when the task succeeds.
 */
package co.selrania.android.mobileservices.core.compatibility

/**
 * This success callback is independent of both task APIs, so one implementation can serve GMS and
 * HMS tasks through asGMS and asHMS.
 */
interface MSOnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}
