/*
 * Offers the privacy intake step only while the module's shared preferences lack a true
 * Intake.Seen flag; otherwise it falls back to the default intake steps.
 */
package com.briterio.privacy

import android.content.Context
import com.briterio.base.IModule
import com.briterio.intake.IntakeStep
import com.briterio.privacy.view.PrivacyIntakeFragment

class Module: IModule {

    companion object {
        const val PREF_SEEN_INTAKE = "Intake.Seen"
    }

    override fun getIntakeSteps(context: Context): List<IntakeStep> {

        val shouldShowPrivacy = !getModuleSharedPrefs(context)!!.getBoolean(PREF_SEEN_INTAKE, false)
        return if(shouldShowPrivacy)
            listOf(IntakeStep(100, true,false, PrivacyIntakeFragment::class.java))
        else
            super.getIntakeSteps(context)

    }
}
