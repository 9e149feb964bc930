@file:JvmName("ActivityUtilsKt")

package co.selrania.android.application.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.annotation.RequiresPermission
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Registers a callback to be executed when connectivity changes.
 */
@RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
fun <T> T.doOnNetworkChange(
        callback: (isConnected: Boolean) -> Unit
) where T : Context, T : LifecycleOwner {
    // Looked up once and captured by the receiver, so each broadcast reads the current active
    // network.
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val receiver = object : BroadcastReceiver() {
        @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The filter only matches this action, but the check keeps the callback from firing on
            // any other intent.
            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
                callback(
                        connectivityManager.activeNetworkInfo?.isConnected == true
                )
            }
        }
    }

    // If the owner is already started, the receiver is registered here straight away, and the
    // ON_START replayed to the newly added observer is skipped.
    val alreadyStarted = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    if (alreadyStarted) registerReceiver(
            receiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    )

    // The observer is never removed, so the receiver is registered again on every ON_START and
    // unregistered on every ON_STOP.
    lifecycle.addObserver(object : LifecycleObserver {
        private var skipNextStart = alreadyStarted

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStartListener() {
            if (skipNextStart) {
                skipNextStart = false
                return
            }
            registerReceiver(
                    receiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStopListener() {
            // Unregistering can happen when nothing is registered, so the exception-swallowing
            // variant is used.
            safeUnRegisterReceiver(receiver)
        }
    })
}

/**
 * Registers a broadcast receiver listening for intent with the passed action.
 * Depending on the lifecycle state at the time of the call, the receiver is:
 * registered on ON_CREATE and unregistered on ON_DESTROY if the state is INITIALIZED,
 * registered on ON_START and unregistered on ON_STOP if the state is CREATED,
 * registered on ON_RESUME and unregistered on ON_PAUSE otherwise.
 * The lifecycle observer removes itself after unregistering on ON_STOP or ON_PAUSE,
 * unless the state was RESUMED.
 *
 * @param action the action the broadcast receiver listens to
 */
fun <T> T.setupReceiver(action: String, callback: (intent: Intent) -> Unit) where T : Context, T : LifecycleOwner =
        setupReceiver(IntentFilter(action), callback)

/**
 * Registers a broadcast receiver listening for the passed intent filter.
 * Depending on the lifecycle state at the time of the call, the receiver is:
 * registered on ON_CREATE and unregistered on ON_DESTROY if the state is INITIALIZED,
 * registered on ON_START and unregistered on ON_STOP if the state is CREATED,
 * registered on ON_RESUME and unregistered on ON_PAUSE otherwise.
 * The lifecycle observer removes itself after unregistering on ON_STOP or ON_PAUSE,
 * unless the state was RESUMED.
 *
 * @param intentFilter the intent filter for the broadcast receiver
 */
fun <T> T.setupReceiver(intentFilter: IntentFilter, callback: (intent: Intent) -> Unit) where T : Context, T : LifecycleOwner {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            callback(intent)
        }
    }

    // The state is read once at setup, so the choice of event pair stays fixed for the observer's
    // lifetime.
    val currentLifecycleState = lifecycle.currentState
    val registerOnCreate = currentLifecycleState == Lifecycle.State.INITIALIZED
    val registerOnStart = currentLifecycleState == Lifecycle.State.CREATED
    // Covers STARTED and RESUMED, and also DESTROYED, in which case none of these events follows.
    val registerOnResume = !registerOnCreate && !registerOnStart
    // Set up while RESUMED, the receiver is re-registered on every resume and survives pause
    // cycles.
    val autoRemove = currentLifecycleState != Lifecycle.State.RESUMED

    lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreateListener() {
            if (registerOnCreate) {
                registerReceiver(receiver, intentFilter)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStartListener() {
            if (registerOnStart) {
                registerReceiver(receiver, intentFilter)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResumeListener() {
            if (registerOnResume) {
                registerReceiver(receiver, intentFilter)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPauseListener() {
            // In the auto-remove case the observer detaches after the first pause, so later
            // resumes do not register again.
            if (registerOnResume) {
                safeUnRegisterReceiver(receiver)
                if (autoRemove) {
                    lifecycle.removeObserver(this)
                }
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStopListener() {
            if (registerOnStart) {
                safeUnRegisterReceiver(receiver)
                // The ON_START/ON_STOP pair always detaches after one stop, so it registers for a
                // single start-stop cycle.
                lifecycle.removeObserver(this)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroyListener() {
            // The observer is not removed here, because a destroyed lifecycle sends no further
            // events.
            if (registerOnCreate) {
                safeUnRegisterReceiver(receiver)
            }
        }
    })
}
