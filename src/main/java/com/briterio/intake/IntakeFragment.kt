/*
 * Base for intake pages that forward paging and indicator calls to a hosting IntakeActivity;
 * moveToNextPage returns false when none hosts it.
 */
package com.briterio.intake

import com.briterio.base.view.CoreFragment
import com.briterio.intake.view.IntakeActivity

abstract class IntakeFragment : CoreFragment() {

    fun moveToNextPage(): Boolean {
        val intakeActivity = activity as? IntakeActivity
        intakeActivity?.moveToNextPage()
        return intakeActivity != null
    }

    fun setIndicatorShown(isShown: Boolean) {
        (activity as? IntakeActivity)?.setIndicatorShown(isShown)
    }
}
