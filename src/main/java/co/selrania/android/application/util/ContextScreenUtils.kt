/*
 * Implementers supply only a context, which is read on every access; sp multiplies by
 * scaledDensity and dp delegates to ScreenUtils.
 */
package co.selrania.android.application.util

import android.content.Context

interface ContextScreenUtils {
    val context: Context

    val Float.dp: Float get() = ScreenUtils.dp2px(context, this)
    val Int.dp: Int get() = ScreenUtils.dp2px(context, this.toFloat()).toInt()
    val Double.dp: Double get() = ScreenUtils.dp2px(context, this.toFloat()).toDouble()

    val Float.sp: Float get() = context.resources.displayMetrics.scaledDensity * this
    /**
     * Truncates toward zero: scaledDensity 1.5 times 3 is 4.5, giving 4.
     */
    val Int.sp: Int get() = (context.resources.displayMetrics.scaledDensity * this).toInt()
    val Double.sp: Double get() = context.resources.displayMetrics.scaledDensity * this
}
