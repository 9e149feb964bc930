/*
 * Exposes Spotify login as an identity provider. initialize must run before any other member,
 * since it sets the lateinit client along with the title and description strings. authenticated
 * asks the client's authenticator, and unauthenticate logs it out. authenticate keeps the callback
 * and opens the Spotify login activity when a network is available.
 */
package com.briterio.identityproviders

import android.app.Activity
import android.content.Context
import android.content.Intent

import co.selrania.android.utils.network.ConnectivityUtils

import com.briterio.identityProvider.spotify.R
import com.briterio.identityprovider.IdentityProvider
import com.briterio.spotify.model.SpotifyClient
import com.briterio.spotify.view.settings.SpotifyLoginActivity

class SpotifyIdentityProvider : IdentityProvider() {

    private lateinit var context: Context
    override lateinit var title: String
    override lateinit var description: String
    override val priority: Int
        get() = 30

    override val showInSettings: Boolean
        get() = true

    override val authenticated: Boolean
        get() = spotifyClient.authenticator.isAuthenticated

    private lateinit var spotifyClient: SpotifyClient

    private var loginCallback: ((Boolean) -> Unit)? = null
    override fun initialize(context: Context) {
        super.initialize(context)
        this.context = context.applicationContext
        // The client is looked up from the caller's context, not the stored application context.
        this.spotifyClient = SpotifyClient.from(context)
        title = context.getString(R.string.settings_spotify_login_title)
        description = context.getString(R.string.settings_spotify_login_body)
    }

    override fun authenticate(activity: Activity, callback: (success: Boolean) -> Unit) {
        loginCallback = callback

        // Without a network, no activity starts and the callback is called directly with false.
        if (ConnectivityUtils.hasNetworkConnection(activity))
            activity.startActivity(Intent(activity, SpotifyLoginActivity::class.java))
        else {
            callback(false)
        }
    }

    override fun unauthenticate() {
        spotifyClient.authenticator.logout()
    }
}
