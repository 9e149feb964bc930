/*
 * Adapts success, failure, cancel and completion listeners between the Google and Huawei task
 * APIs. It also adapts the library's MS success and failure listeners to either API. Each adapter
 * is a lambda that forwards its single callback argument to the wrapped listener's method and
 * keeps no state.
 */
package co.selrania.android.mobileservices.core.compatibility

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.huawei.hmf.tasks.OnCanceledListener as HuaweiOnCanceledListener
import com.huawei.hmf.tasks.OnCompleteListener as HuaweiOnCompleteListener
import com.huawei.hmf.tasks.OnFailureListener as HuaweiOnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener as HuaweiOnSuccessListener

/**
 * The MS listeners are converted only outward, to Google or Huawei; no adapter here turns either
 * platform listener back into an MS one.
 */
fun <TResult> MSOnSuccessListener<TResult>.asGMS(): OnSuccessListener<TResult> {
    return OnSuccessListener {
        onSuccess(it)
    }
}

fun <TResult> MSOnSuccessListener<TResult>.asHMS(): HuaweiOnSuccessListener<TResult> {
    return HuaweiOnSuccessListener {
        onSuccess(it)
    }
}

fun MSOnFailureListener.asGMS(): OnFailureListener {
    return OnFailureListener {
        onFailure(it)
    }
}

fun MSOnFailureListener.asHMS(): HuaweiOnFailureListener {
    return HuaweiOnFailureListener {
        onFailure(it)
    }
}

/**
 * Cancel listeners take no argument, so the adapter only relays the call.
 */
fun HuaweiOnCanceledListener.asGMS(): OnCanceledListener {
    return OnCanceledListener {
        onCanceled()
    }
}

fun OnCanceledListener.asHMS(): HuaweiOnCanceledListener {
    return HuaweiOnCanceledListener {
        onCanceled()
    }
}

fun <TResult> HuaweiOnSuccessListener<TResult>.asGMS(): OnSuccessListener<TResult> {
    return OnSuccessListener {
        onSuccess(it)
    }
}

fun <TResult> OnSuccessListener<TResult>.asHMS(): HuaweiOnSuccessListener<TResult> {
    return HuaweiOnSuccessListener {
        onSuccess(it)
    }
}

fun HuaweiOnFailureListener.asGMS(): OnFailureListener {
    return OnFailureListener {
        onFailure(it)
    }
}

fun OnFailureListener.asHMS(): HuaweiOnFailureListener {
    return HuaweiOnFailureListener {
        onFailure(it)
    }
}

/**
 * Completion listeners receive the whole task, so the Huawei task is converted with asGMS before
 * the wrapped Google listener sees it.
 */
fun <TResult> OnCompleteListener<TResult>.asHMS(): HuaweiOnCompleteListener<TResult> {
    return HuaweiOnCompleteListener {
        onComplete(it.asGMS())
    }
}

/**
 * Mirror of the adapter above: the Google task is converted with asHMS for the wrapped Huawei
 * listener.
 */
fun <TResult> HuaweiOnCompleteListener<TResult>.asGMS(): OnCompleteListener<TResult> {
    return OnCompleteListener {
        onComplete(it.asHMS())
    }
}
