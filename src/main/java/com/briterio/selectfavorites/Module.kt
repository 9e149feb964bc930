/*
 * Decides at each intake whether the favourites picker is offered, reading the seen flag from this
 * module's own preferences. Once the flag is true, the module returns IModule's default steps
 * instead.
 */
package com.briterio.selectfavorites

import android.content.Context
import com.briterio.base.IModule
import com.briterio.intake.IntakeStep
import com.briterio.selectfavorites.view.SelectFavoritesIntakeFragment

/**
 * Offers the favourite artists picker as an intake step until its "done" button stored the seen
 * flag.
 */
class Module : IModule {

    companion object {
        const val PREF_SEEN_INTAKE = "Intake.Seen"
    }

    override fun getIntakeSteps(context: Context): List<IntakeStep> {
        val shouldShowPicker = !getModuleSharedPrefs(context).getBoolean(PREF_SEEN_INTAKE, false)
        return if (shouldShowPicker)
            listOf(IntakeStep(200, false, true, SelectFavoritesIntakeFragment::class.java))
        else
            super.getIntakeSteps(context)
    }
}
