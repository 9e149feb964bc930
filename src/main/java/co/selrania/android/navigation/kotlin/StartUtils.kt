package co.selrania.android.navigation.kotlin

import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import kotlin.reflect.KClass

    /**
     * Starts an activity with a specified class.
     * Useful extension for starting an activity with this style:
     * `context.startActivity(TestActivity::class) {
     * intent.putExtra("foo", "bar")
     * }`
     *
     * @param activityClass
     * **Class of activity we want to start.**
     * *Never null*
     *
     * @param intent
     * **Intent that will be passed to `Activity`**
     * @param params
     * **Params of the activity.** Example of assigning a params:
     * `intent.putExtra("param_1", "Foo")`
     */
    fun <A : Activity> Context.startActivity(activityClass: KClass<A>, intent: Intent = Intent(), params: (A.() -> Unit)? = null) {
        // The explicit component makes the intent resolve to exactly this class within the
        // caller's package, overriding any component already set on the passed intent.
        intent.component = ComponentName(this, activityClass.java)
        // The instance exists only so params can run with the activity as receiver and write into
        // its intent; newInstance needs a public no-arg constructor and the instance is never
        // attached to a context.
        val activity = activityClass.java.newInstance().apply {
            setIntent(intent)
            params?.invoke(this)
        }
        // Launches the instance's intent, which is the same object passed in, so changes made
        // inside params are included.
        startActivity(activity.intent)
    }

    /**
     * Starts an activity with a specified class for a result.
     * Useful extension for starting an activity with this style:
     * `activity.startActivityForResult(TestActivity::class, requestCode = 1) {
     * intent.putExtra("foo", "bar")
     * }`
     *
     * @param activityClass
     * **Class of activity we want to start.**
     * *Never null*
     *
     * @param intent
     * **Intent that will be passed to `Activity`**
     * @param requestCode
     * **Request code returned in `onActivityResult`**
     * @param params
     * **Params of the activity.** Example of assigning a params:
     * `intent.putExtra("param_1", "Foo")`
     */
    fun <A : Activity> Activity.startActivityForResult(activityClass: KClass<A>, intent: Intent = Intent(), requestCode: Int, params: (A.() -> Unit)? = null) {
        // Same as startActivity: the component overrides whatever the passed intent targeted.
        intent.component = ComponentName(this, activityClass.java)
        val activity = activityClass.java.newInstance().apply {
            setIntent(intent)
            params?.invoke(this)
        }
        // The request code comes back in onActivityResult of this activity; a negative code starts
        // the activity without a result being delivered.
        startActivityForResult(activity.intent, requestCode)
    }

    /**
     * Open a fragment with a specified class.
     * Useful extension for opening a fragment:
     * `fragmentManager.open(R.id.container, TestFragment::class) {
     * //Any param in the fragment e.g. foo - bar
     * arguments.putString("foo", "bar")
     * }`
     *
     * @param fragmentClass
     * **Class of fragment we want to open.**
     * *Never null*
     * @param params
     * **Params of the fragment.** Example of assigning a params:
     * MyFragment().apply {arguments.putString("param_1","Foo")}
     */
    fun <F : Fragment> FragmentManager.open(@IdRes layoutId: Int, fragmentClass: KClass<F>, params: (F.() -> Unit)? = null) {
        // This instance only collects arguments; params runs on it before it is attached, so
        // params must not touch views or the host.
        val fragment = fragmentClass.java.newInstance().apply {
            params?.invoke(this)
        }
        // A fresh instance is shown; only the arguments set by params are carried over
        val emptyFragment = fragmentClass.java.newInstance().apply {
            // Arguments must be set before the fragment is added; if params set none, this stays
            // null.
            arguments = fragment.arguments
        }
        // commit is asynchronous; the replacement shows on a later frame and throws if called
        // after the state is saved.
        beginTransaction().replace(layoutId, emptyFragment).commit()
    }

    /**
     * Open a fragment with a specified class.
     * Useful extension for opening a fragment:
     * `fragmentManager.open(R.id.container, TestFragment::class) {
     * //Any param in the fragment e.g. foo - bar
     * arguments.putString("foo", "bar")
     * }`
     *
     * @param fragmentClass
     * **Class of fragment we want to open.**
     * *Never null*
     * @param params
     * **Params of the fragment.** Example of assigning a params:
     * MyFragment().apply {arguments.putString("param_1","Foo")}
     */
fun <F : androidx.fragment.app.Fragment> androidx.fragment.app.FragmentManager.open(@IdRes layoutId: Int, fragmentClass: KClass<F>, params: (F.() -> Unit)? = null) {
    // The first instance only collects arguments from params and is discarded; any other field
    // params sets is lost.
    val fragment = fragmentClass.java.newInstance().apply {
        params?.invoke(this)
    }
    // A fresh instance is shown; only the arguments set by params are carried over
    val emptyFragment = fragmentClass.java.newInstance().apply {
        arguments = fragment.arguments
    }
    // commit runs asynchronously and throws if the manager has already saved its state.
    beginTransaction().replace(layoutId, emptyFragment).commit()
}

/**
 * Starts an activity of the class given as type argument:
 * `context.startActivity<TestActivity> { intent.putExtra("foo", "bar") }`
 *
 * @see startActivity
 */
inline fun <reified A : Activity> Context.startActivity(intent: Intent = Intent(), noinline params: (A.() -> Unit)? = null) =
    startActivity(A::class, intent, params)
