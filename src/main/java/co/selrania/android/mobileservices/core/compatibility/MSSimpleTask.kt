/*
 * Two-method result callback that can be attached to a Google or Huawei task through the
 * companion's asMS extensions.
 */
package co.selrania.android.mobileservices.core.compatibility

import com.google.android.gms.tasks.Task
import com.huawei.hmf.tasks.Task as HuaweiTask

interface MSSimpleTask<T> {
    fun onFailure(exception: Exception?)

    fun onSuccess(result: T?)

    companion object {
        // Registers success and failure listeners on the task and returns the same callback object
        // it was given. Calls arrive only once the task finishes, and cancellation is not
        // forwarded.
        fun <TaskType> Task<TaskType>.asMS(msSimpleTask: MSSimpleTask<TaskType>): MSSimpleTask<TaskType> {
            addOnSuccessListener { result -> msSimpleTask.onSuccess(result) }
            addOnFailureListener { e -> msSimpleTask.onFailure(e) }
            return msSimpleTask
        }

        // Same wiring for a Huawei task, so the callback is used the same way on either API.
        fun <TaskType> HuaweiTask<TaskType>.asMS(msSimpleTask: MSSimpleTask<TaskType>): MSSimpleTask<TaskType> {
            addOnSuccessListener { result -> msSimpleTask.onSuccess(result) }
            addOnFailureListener { e -> msSimpleTask.onFailure(e) }
            return msSimpleTask
        }
    }
}
