/*
 * Adapts task continuations between the Google and Huawei task APIs, so a callback written for one
 * can be chained onto a task of the other. Each adapter is an anonymous object. When it is
 * invoked, it converts the incoming task (or result) to the wrapped callback's own type with the
 * task's asGMS or asHMS conversion, then delegates. The WithTask and success variants also convert
 * the task the callback returns, so the chain keeps the caller's task type.
 */
package co.selrania.android.mobileservices.core.compatibility

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.huawei.hmf.tasks.Continuation as HuaweiContinuation
import com.huawei.hmf.tasks.SuccessContinuation as HuaweiSuccessContinuation
import com.huawei.hmf.tasks.Task as HuaweiTask

fun <TResult, TContinuationResult> Continuation<TResult, TContinuationResult>.asHMS(): HuaweiContinuation<TResult, TContinuationResult> {
    return object : HuaweiContinuation<TResult, TContinuationResult> {
        override fun then(task: HuaweiTask<TResult>): TContinuationResult {
            return this@asHMS.then(task.asGMS())
        }
    }
}

/**
 * Needed beside asHMS because a plain wrap would return a Google task as the Huawei continuation's
 * result; here that returned task is converted to a Huawei task as well.
 */
fun <TResult, TContinuationResult> Continuation<TResult, Task<TContinuationResult>>.asHMSWithTask(): HuaweiContinuation<TResult, HuaweiTask<TContinuationResult>> {
    return object : HuaweiContinuation<TResult, HuaweiTask<TContinuationResult>> {
        override fun then(task: HuaweiTask<TResult>): HuaweiTask<TContinuationResult> {
            return this@asHMSWithTask.then(task.asGMS()).asHMS()
        }
    }
}

fun <TResult, TContinuationResult> HuaweiContinuation<TResult, HuaweiTask<TContinuationResult>>.asGMSWithTask(): Continuation<TResult, Task<TContinuationResult>> {
    return object : Continuation<TResult, Task<TContinuationResult>> {
        override fun then(task: Task<TResult>): Task<TContinuationResult> {
            return this@asGMSWithTask.then(task.asHMS()).asGMS()
        }
    }
}

fun <TResult, TContinuationResult> HuaweiContinuation<TResult, TContinuationResult>.asGMS(): Continuation<TResult, TContinuationResult> {
    return object : Continuation<TResult, TContinuationResult> {
        override fun then(task: Task<TResult>): TContinuationResult {
            return this@asGMS.then(task.asHMS())
        }
    }
}

/**
 * Success continuations receive the bare result rather than a task, so only their returned task
 * needs converting.
 */
fun <TResult, TContinuationResult> SuccessContinuation<TResult, TContinuationResult>.asHMS():
    HuaweiSuccessContinuation<TResult, TContinuationResult> {
    return object : HuaweiSuccessContinuation<TResult, TContinuationResult> {
        override fun then(result: TResult): HuaweiTask<TContinuationResult> {
            return this@asHMS.then(result).asHMS()
        }
    }
}

fun <TResult, TContinuationResult> HuaweiSuccessContinuation<TResult, TContinuationResult>.asGMS():
    SuccessContinuation<TResult, TContinuationResult> {
    return object : SuccessContinuation<TResult, TContinuationResult> {
        /**
         * The Google side declares the result as nullable, and the adapter passes a null result
         * straight through to the Huawei callback.
         */
        override fun then(result: TResult?): Task<TContinuationResult> {
            return this@asGMS.then(result).asGMS()
        }
    }
}
