/*
 * Implementers get the dp and sp extensions by supplying only getApplicationContext.
 */
package co.selrania.android.application.util

import android.content.Context

interface ActivityScreenUtils : ContextScreenUtils {
    fun getApplicationContext(): Context

    override val context: Context
        get() = getApplicationContext()
}
