/*
 * Runs the Facebook intake page. The fragment routes its login and skip clicks here: skip advances
 * at once, while login opens FacebookLoginActivity. A login broadcast from UserManager only sets a
 * flag, which is acted on at the next view attach while the fragment is visible.
 */
package com.briterio.facebookconnect.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.presenter.Presenter
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.facebookconnect.view.FacebookIntakeFragment
import com.briterio.facebookconnect.view.ILoginActivity
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity

class IntroPresenter : Presenter<FacebookIntakeFragment>(), ILoginActivity.EventsListener {

    private var hasLoggedIn: Boolean = false
    private var hasLoginStarted: Boolean = false
    private lateinit var userManager: UserManager

    override fun onViewAttached(view: FacebookIntakeFragment) {
        super.onViewAttached(view)

        view.setEventsListener(this)

        userManager = DataProviders.from(view).get(UserManager::class.java)

        // Register for login events
        userManager.subscribeOnLogin(mReceiver)

        if (hasLoggedIn && view.userVisibleHint) {
            notifyLoginState()
        }
    }

    /**
     * Once login has started, the receiver stays registered across this detach, so a broadcast
     * sent while the login activity is on top still sets hasLoggedIn.
     */
    override fun onViewDetached() {
        if (!hasLoginStarted) {
            userManager.unsubscribeOnLogin(mReceiver)
        }
        super.onViewDetached()
    }

    /**
     * Records the login without touching the UI; notifyLoginState runs later from onViewAttached.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            hasLoggedIn = true

        }
    }

    private fun notifyLoginState() {
        // Posting to the fragment's view defers the page change until queued UI work has run. If
        // moveToNextPage returns false, or the view is gone, the hosting activity is finished
        // instead.
        getView()?.view?.post {
            if (getView()?.moveToNextPage() != true) {
                getView()?.activity?.finish()
            }
        }
    }

    override fun onLogin() {
        getView()?.let { view ->
            Analytics.getAnalytics().trackFacebookLoginClick()

            hasLoginStarted = true

            view.startActivity(Intent(view.activity, FacebookLoginActivity::class.java))

        }
    }

    override fun onSkip() {
        getView()?.let { view ->
            Analytics.getAnalytics().trackFacebookLoginSkip()
            notifyLoginState()

        }
    }

}
