/*
 * Shows the terms and privacy intake page. The accept button advances the intake, logs acceptance
 * and sets the Intake.Seen flag, which the privacy Module reads so it can skip this step next
 * time. The privacy link opens TermsActivity. A terms view is tracked each time the page becomes
 * visible to the user.
 */
package com.briterio.privacy.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.intake.IntakeFragment
import com.briterio.privacy.Module
import com.briterio.privacy.R

class PrivacyIntakeFragment: IntakeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.privacy_intake_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.btnAccept).onClick {
            super.moveToNextPage()

            Analytics.getAnalytics().trackAcceptTermsConditions()

            // The privacy module is looked up by its id, and the flag is written through safe
            // calls, so if no feature is found the flag stays unset and the page is offered again
            // on the next intake.
            CoreApp.from(it.context).getModuleFeature("com.briterio.privacy", IModule::class.java)
                ?.getModuleSharedPrefs(it.context)
                ?.edit()
                ?.putBoolean(Module.PREF_SEEN_INTAKE, true)
                ?.apply()
        }

        requireView().findViewById<NoveTextView>(R.id.btnPrivacy).onClick {
            startActivity(Intent(context, TermsActivity::class.java))
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser)
            Analytics.getAnalytics().trackTermsConditionsView()
    }
}
