/*
 * Exposes Facebook login as an identity provider for the settings screen. initialize must run
 * first, because it fills the lateinit managers and texts that authenticated, unauthenticate and
 * title read. authenticate stores the caller's callback and opens the login activity. That
 * activity reports back through the UserManager.LoginCallback methods below, and each of them
 * forwards a success flag to the stored callback.
 */
package com.briterio.identityproviders

import android.app.Activity
import android.content.Context
import android.content.Intent

import co.selrania.android.utils.network.ConnectivityUtils

import com.briterio.base.model.provider.DataProviders
import com.briterio.facebookconnect.model.manager.FacebookManager
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity
import com.briterio.identityProvider.facebook.R
import com.briterio.identityprovider.IdentityProvider

class FacebookIdentityProvider : IdentityProvider(), UserManager.LoginCallback {

    private lateinit var context: Context
    private lateinit var userManager: UserManager
    private lateinit var facebookManager: FacebookManager
    override lateinit var title: String
    override lateinit var description: String

    override val authenticated: Boolean
        get() = userManager.token.exists()

    override val showInSettings: Boolean
        get() = true

    override val priority: Int
        get() = 10

    private var loginCallback: ((Boolean) -> Unit)? = null

    override fun initialize(context: Context) {
        super.initialize(context)

        // Keeps the application context, which unauthenticate later hands to logout.
        this.context = context.applicationContext
        userManager = DataProviders.from(context).get(UserManager::class.java)
        facebookManager = DataProviders.from(context).get(FacebookManager::class.java)
        title = context.getString(R.string.settings_facebook_login_title)
        description = context.getString(R.string.authenticate_facebook_body)
    }

    override fun authenticate(activity: Activity, callback: (success: Boolean) -> Unit) {
        loginCallback = callback
        // Registers this provider on the login activity's class-level callback, so results arrive
        // at onComplete, onError or onFacebookLoginError; this happens before the network check.
        FacebookLoginActivity.loginCallback = this

        // When offline, no activity starts and the stored callback receives false through onError.
        if (ConnectivityUtils.hasNetworkConnection(activity))
            activity.startActivity(Intent(activity, FacebookLoginActivity::class.java))
        else
            onError(null)
    }

    override fun unauthenticate() {
        userManager.logout(context)
    }

    override fun onFacebookLoginError(t: Throwable?) {
        loginCallback?.invoke(false)
    }

    override fun onError(t: Throwable?) {
        loginCallback?.invoke(false)
    }

    override fun onComplete() {
        loginCallback?.invoke(true)
    }

    /**
     * Busy state is ignored; only completion and errors reach the callback.
     */
    override fun onBusy(busy: Boolean) { }

}
