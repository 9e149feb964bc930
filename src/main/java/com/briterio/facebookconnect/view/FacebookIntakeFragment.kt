/*
 * Shows the Facebook login-or-skip page inside the intake flow and acts as the login view for
 * IntroPresenter. Both buttons first record in the module's shared preferences that the step was
 * seen, then forward to whatever events listener has been set. The presenter drives the page back
 * through setBusy and goHome. Attaching in onResume and detaching in onPause limits those calls to
 * the time the page is visible.
 */
package com.briterio.facebookconnect.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.facebookconnect.Module
import com.briterio.facebookconnect.R
import com.briterio.facebookconnect.presenter.IntroPresenter
import com.briterio.intake.IntakeFragment

/**
 * The Facebook intake page: log in with Facebook or skip. The presenter is attached while the
 * page is resumed, so a login finished in FacebookLoginActivity moves on when the page returns.
 */
class FacebookIntakeFragment : IntakeFragment(), ILoginActivity {

    /**
     * One presenter per fragment instance, created together with the fragment.
     */
    private val presenter = IntroPresenter()
    /**
     * Null until setEventsListener is called; until then the buttons do nothing beyond marking the
     * step seen.
     */
    private var eventsListener: ILoginActivity.EventsListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fbconnect_intake_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnLogin).onClick {
            markSeen()
            eventsListener?.onLogin()
        }
        view.findViewById<View>(R.id.btnSkip).onClick {
            markSeen()
            eventsListener?.onSkip()
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.attachView(this)
    }

    override fun onPause() {
        presenter.attachView(null)
        super.onPause()
    }

    /** Either button ends the step: the module offers it no more. */
    private fun markSeen() {
        val context = requireContext()
        // If the module feature or its preferences are missing, the null-checked chain skips the
        // write and the step stays unmarked.
        CoreApp.from(context).getModuleFeature("com.briterio.facebookconnect", IModule::class.java)
            ?.getModuleSharedPrefs(context)
            ?.edit()
            ?.putBoolean(Module.PREF_SEEN_INTAKE, true)
            ?.apply()
    }

    override fun setEventsListener(listener: ILoginActivity.EventsListener?) {
        eventsListener = listener
    }

    override fun setBusy(isBusy: Boolean) {
        // Has an effect only while the fragment's view exists; before onCreateView or after the
        // view is destroyed, the call does nothing.
        view?.findViewById<View>(R.id.progress)?.visibility = if (isBusy) View.VISIBLE else View.GONE
    }

    override fun goHome() {
        // Finishes the hosting activity, whether the page runs alone or inside the intake pager.
        activity?.finish()
    }
}
