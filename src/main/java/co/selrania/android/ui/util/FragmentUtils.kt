/*
 * Runs a block on a fragment once its view exists: at once if the view is already created,
 * otherwise from a lifecycle callback on the fragment's manager that runs it and then removes
 * itself.
 */
package co.selrania.android.ui.util

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

inline fun <reified T : Fragment> T.afterLayout(crossinline afterLayout: T.() -> Unit) {
    if (view != null) {
        afterLayout(this)
    } else {
        // The fragment must already have a manager here, or this line throws.
        fragmentManager!!.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: androidx.fragment.app.Fragment, v: View, savedInstanceState: Bundle?) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState)
                // The callback also sees child fragments (recursive), so it runs the block only
                // for this fragment.
                if (f == this@afterLayout) {
                    afterLayout(this@afterLayout)
                    fm?.unregisterFragmentLifecycleCallbacks(this)
                }
            }
        }, /* recursive = */ true)
    }
}
