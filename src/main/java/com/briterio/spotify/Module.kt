/*
 * Answers status queries by key: the premium key always yields true, the login key reports the
 * client authenticator's state, and any other key returns null.
 */
package com.briterio.spotify

import android.content.Context

import com.briterio.base.IModule
import com.briterio.spotify.model.SpotifyClient

class Module : IModule {

    override fun <T : Any?> getData(context: Context, key: String): T? {
        var flag: Boolean? = null

        when (key) {
            "musicpremiumstatus"
            -> flag = true

            "musicloginstatus"
            -> {
                val client = SpotifyClient.from(context)
                flag = client.authenticator.isAuthenticated
            }
        }

        return flag as T?
    }
}
