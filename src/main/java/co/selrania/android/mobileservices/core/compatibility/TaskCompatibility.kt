/*
 * Bridges the two task APIs in both directions: asGMS presents an HMS task as a GMS Task, and
 * asHMS presents a GMS task as an HMS Task. Each returned object is an anonymous subclass that
 * keeps no state of its own and forwards every call to the wrapped task. Listeners and
 * continuations passed in are first converted to the other API's types. Every task handed back,
 * including chained and continuation tasks, is wrapped again in the caller's API, so calls can be
 * chained on either side without the caller touching the other library.
 */
package co.selrania.android.mobileservices.core.compatibility

import android.app.Activity
import co.selrania.android.mobileservices.core.extra.HMSOnSuccessListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

/**
 * Wraps the receiver lazily: nothing is registered or read until a method of the returned Task is
 * called. Each call of asGMS builds a fresh wrapper, so two wrappers of one HMS task are not the
 * same object.
 */
fun <TaskType> com.huawei.hmf.tasks.Task<TaskType>.asGMS(): Task<TaskType> {
    return object : Task<TaskType>() {
        /**
         * Status getters query the HMS task on every call rather than caching, so a wrapper taken
         * before completion still reports the later state.
         */
        override fun isComplete(): Boolean {
            return this@asGMS.isComplete()
        }

        override fun isSuccessful(): Boolean {
            return this@asGMS.isSuccessful()
        }

        override fun isCanceled(): Boolean {
            return this@asGMS.isCanceled()
        }

        /**
         * Returns whatever the HMS task yields; behaviour when the task is unfinished or failed is
         * decided by the HMS task.
         */
        override fun getResult(): TaskType {
            return this@asGMS.getResult()
        }

        /**
         * The GMS overload that rethrows a given exception type maps to the differently named HMS
         * getResultThrowException; the reverse mapping is in asHMS.
         */
        override fun <X : Throwable> getResult(exceptionType: Class<X>): TaskType {
            return this@asGMS.getResultThrowException(exceptionType)
        }

        override fun getException(): Exception? {
            return this@asGMS.getException()
        }

        /**
         * Each registration forwards to the HMS task and wraps the task it returns again with
         * asGMS, so the chained value is a new wrapper and not this object.
         */
        override fun addOnFailureListener(listener: OnFailureListener): Task<TaskType> {
            return this@asGMS.addOnFailureListener(listener.asHMS()).asGMS()
        }

        override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<TaskType> {
            return this@asGMS.addOnFailureListener(executor, listener.asHMS()).asGMS()
        }

        override fun addOnFailureListener(activity: Activity, listener: OnFailureListener): Task<TaskType> {
            return this@asGMS.addOnFailureListener(activity, listener.asHMS()).asGMS()
        }

        /**
         * The GMS listener is declared as OnSuccessListener<in TaskType>, so the value from asHMS
         * is cast to HMSOnSuccessListener<TaskType> to match the exact type the HMS method takes;
         * the executor and activity overloads repeat this cast.
         */
        override fun addOnSuccessListener(listener: OnSuccessListener<in TaskType>): Task<TaskType> {
            return this@asGMS.addOnSuccessListener(listener.asHMS() as HMSOnSuccessListener<TaskType>).asGMS()
        }

        override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskType>): Task<TaskType> {
            return this@asGMS.addOnSuccessListener(executor, listener.asHMS() as HMSOnSuccessListener<TaskType>).asGMS()
        }

        override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskType>): Task<TaskType> {
            return this@asGMS.addOnSuccessListener(activity, listener.asHMS() as HMSOnSuccessListener<TaskType>).asGMS()
        }

        /**
         * Complete listeners are typed with exactly TaskType, so unlike the success overloads no
         * cast is needed after asHMS.
         */
        override fun addOnCompleteListener(listener: OnCompleteListener<TaskType>): Task<TaskType> {
            return this@asGMS.addOnCompleteListener(listener.asHMS()).asGMS()
        }

        override fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TaskType>): Task<TaskType> {
            return this@asGMS.addOnCompleteListener(activity, listener.asHMS()).asGMS()
        }

        override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TaskType>): Task<TaskType> {
            return this@asGMS.addOnCompleteListener(executor, listener.asHMS()).asGMS()
        }

        /**
         * Canceled listeners carry no result, so they convert without any type parameter.
         */
        override fun addOnCanceledListener(listener: OnCanceledListener): Task<TaskType> {
            return this@asGMS.addOnCanceledListener(listener.asHMS()).asGMS()
        }

        override fun addOnCanceledListener(activity: Activity, listener: OnCanceledListener): Task<TaskType> {
            return this@asGMS.addOnCanceledListener(activity, listener.asHMS()).asGMS()
        }

        override fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener): Task<TaskType> {
            return this@asGMS.addOnCanceledListener(executor, listener.asHMS()).asGMS()
        }

        /**
         * The continuation's result type fixes the returned wrapper's type: a continuation
         * producing Int yields a GMS Task<Int> over the HMS continuation task.
         */
        override fun <TContinuationResult> continueWith(continuation: Continuation<TaskType, TContinuationResult>): Task<TContinuationResult> {
            return this@asGMS.continueWith(continuation.asHMS()).asGMS()
        }

        override fun <TContinuationResult> continueWith(executor: Executor, continuation: Continuation<TaskType, TContinuationResult>): Task<TContinuationResult> {
            return this@asGMS.continueWith(executor, continuation.asHMS()).asGMS()
        }

        /**
         * A separate converter, asHMSWithTask, is called because the HMS method needs a
         * Continuation whose result is an HMS Task, while this continuation yields a GMS Task.
         */
        override fun <TContinuationResult> continueWithTask(continuation: Continuation<TaskType, Task<TContinuationResult>>): Task<TContinuationResult> {
            return this@asGMS.continueWithTask(continuation.asHMSWithTask()).asGMS()
        }

        override fun <TContinuationResult> continueWithTask(executor: Executor, continuation: Continuation<TaskType, Task<TContinuationResult>>): Task<TContinuationResult> {
            return this@asGMS.continueWithTask(executor, continuation.asHMSWithTask()).asGMS()
        }

        /**
         * The success continuation is converted with asHMS, and the task the HMS side returns is
         * wrapped back with asGMS, as in continueWith.
         */
        override fun <TContinuationResult> onSuccessTask(successContinuation: SuccessContinuation<TaskType, TContinuationResult>): Task<TContinuationResult> {
            return this@asGMS.onSuccessTask(successContinuation.asHMS()).asGMS()
        }

        override fun <TContinuationResult> onSuccessTask(executor: Executor, successContinuation: SuccessContinuation<TaskType, TContinuationResult>): Task<TContinuationResult> {
            return this@asGMS.onSuccessTask(executor, successContinuation.asHMS()).asGMS()
        }

    }
}

/**
 * Mirror of asGMS: each call builds a fresh, stateless HMS Task that forwards every call to this
 * GMS task.
 */
fun <TaskType> Task<TaskType>.asHMS(): com.huawei.hmf.tasks.Task<TaskType> {
    return object : com.huawei.hmf.tasks.Task<TaskType>() {
        override fun isComplete(): Boolean {
            return this@asHMS.isComplete()
        }

        override fun getException(): Exception? {
            return this@asHMS.getException()
        }

        /**
         * Incoming HMS listeners go through asGMS before they are registered on the GMS task, and
         * the returned GMS task is wrapped again with asHMS.
         */
        override fun addOnFailureListener(listener: com.huawei.hmf.tasks.OnFailureListener): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnFailureListener(listener.asGMS()).asHMS()
        }

        override fun addOnFailureListener(executor: Executor, listener: com.huawei.hmf.tasks.OnFailureListener): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnFailureListener(executor, listener.asGMS()).asHMS()
        }

        override fun addOnFailureListener(activity: Activity, listener: com.huawei.hmf.tasks.OnFailureListener): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnFailureListener(activity, listener.asGMS()).asHMS()
        }

        override fun getResult(): TaskType {
            return this@asHMS.getResult()
        }

        /**
         * HMS success listeners are typed exactly OnSuccessListener<TaskType>, so unlike the GMS
         * side no cast is needed before passing them on.
         */
        override fun addOnSuccessListener(listener: com.huawei.hmf.tasks.OnSuccessListener<TaskType>): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnSuccessListener(listener.asGMS()).asHMS()
        }

        override fun addOnSuccessListener(executor: Executor, listener: com.huawei.hmf.tasks.OnSuccessListener<TaskType>): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnSuccessListener(executor, listener.asGMS()).asHMS()
        }

        override fun addOnSuccessListener(activity: Activity, listener: com.huawei.hmf.tasks.OnSuccessListener<TaskType>): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnSuccessListener(activity, listener.asGMS()).asHMS()
        }

        override fun isSuccessful(): Boolean {
            return this@asHMS.isSuccessful()
        }

        override fun isCanceled(): Boolean {
            return this@asHMS.isCanceled()
        }

        /**
         * HMS getResultThrowException maps onto the GMS getResult overload that takes an exception
         * class, the inverse of the mapping in asGMS; the nullable return lets a null result pass
         * through.
         */
        override fun <E : Throwable?> getResultThrowException(exceptionType: Class<E>): TaskType? {
            return this@asHMS.getResult(exceptionType)
        }

        override fun addOnCanceledListener(listener: com.huawei.hmf.tasks.OnCanceledListener): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnCanceledListener(listener.asGMS()).asHMS()
        }

        override fun addOnCanceledListener(activity: Activity, listener: com.huawei.hmf.tasks.OnCanceledListener): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnCanceledListener(activity, listener.asGMS()).asHMS()
        }

        override fun addOnCanceledListener(executor: Executor, listener: com.huawei.hmf.tasks.OnCanceledListener): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnCanceledListener(executor, listener.asGMS()).asHMS()
        }

        override fun addOnCompleteListener(listener: com.huawei.hmf.tasks.OnCompleteListener<TaskType>): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnCompleteListener(listener.asGMS()).asHMS()
        }

        override fun addOnCompleteListener(activity: Activity, listener: com.huawei.hmf.tasks.OnCompleteListener<TaskType>): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnCompleteListener(activity, listener.asGMS()).asHMS()
        }

        override fun addOnCompleteListener(executor: Executor, listener: com.huawei.hmf.tasks.OnCompleteListener<TaskType>): com.huawei.hmf.tasks.Task<TaskType> {
            return this@asHMS.addOnCompleteListener(executor, listener.asGMS()).asHMS()
        }

        /**
         * The HMS continuation is converted with asGMS and run by the GMS task, and the resulting
         * GMS task is wrapped back with asHMS.
         */
        override fun <TContinuationResult> continueWith(continuation: com.huawei.hmf.tasks.Continuation<TaskType, TContinuationResult>): com.huawei.hmf.tasks.Task<TContinuationResult> {
            return this@asHMS.continueWith(continuation.asGMS()).asHMS()
        }

        override fun <TContinuationResult> continueWith(executor: Executor, continuation: com.huawei.hmf.tasks.Continuation<TaskType, TContinuationResult>): com.huawei.hmf.tasks.Task<TContinuationResult> {
            return this@asHMS.continueWith(executor, continuation.asGMS()).asHMS()
        }

        /**
         * The HMS signature lets this return null; the GMS continueWithTask always yields a task.
         */
        override fun <TContinuationResult : Any?> continueWithTask(continuation: com.huawei.hmf.tasks.Continuation<TaskType, com.huawei.hmf.tasks.Task<TContinuationResult>>): com.huawei.hmf.tasks.Task<TContinuationResult>? {
            // asGMSWithTask is used because the GMS method takes a continuation that yields a GMS
            // Task; the task from asHMS is returned through the nullable HMS type.
            return this@asHMS.continueWithTask(continuation.asGMSWithTask()).asHMS()
        }

        /**
         * The executor variant follows the same conversion, with the continuation run on the
         * supplied executor.
         */
        override fun <TContinuationResult : Any?> continueWithTask(executor: Executor, continuation: com.huawei.hmf.tasks.Continuation<TaskType, com.huawei.hmf.tasks.Task<TContinuationResult>>): com.huawei.hmf.tasks.Task<TContinuationResult>? {
            return this@asHMS.continueWithTask(executor, continuation.asGMSWithTask()).asHMS()
        }

        /**
         * No separate converter is called here: a GMS SuccessContinuation is built inline whose
         * then calls the HMS continuation and turns the HMS task it returns into a GMS task with
         * asGMS from this file.
         */
        override fun <TContinuationResult> onSuccessTask(successContinuation: com.huawei.hmf.tasks.SuccessContinuation<TaskType, TContinuationResult>): com.huawei.hmf.tasks.Task<TContinuationResult> {
            // Example: an HMS continuation that returns hTask becomes hTask.asGMS() inside the GMS
            // chain, and the outer GMS result task is wrapped by asHMS. The caller therefore gets
            // an HMS view of a GMS task whose completion follows hTask.
            return this@asHMS.onSuccessTask(SuccessContinuation<TaskType, TContinuationResult> { result -> successContinuation.then(result).asGMS() }).asHMS()
        }

        override fun <TContinuationResult> onSuccessTask(executor: Executor, successContinuation: com.huawei.hmf.tasks.SuccessContinuation<TaskType, TContinuationResult>): com.huawei.hmf.tasks.Task<TContinuationResult> {
            // The same inline adaptation as above, with the GMS continuation scheduled on the
            // supplied executor.
            return this@asHMS.onSuccessTask(executor, SuccessContinuation<TaskType, TContinuationResult> { result -> successContinuation.then(result).asGMS() }).asHMS()
        }

    }
}
