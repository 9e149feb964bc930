/*
 * Base type for a sign-in provider: subclasses supply priority, state and texts, and implement
 * authenticate, which reports success through a callback, and unauthenticate; initialize, intake
 * steps and deep-link handling do nothing by default.
 */
package com.briterio.identityprovider

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.intake.IntakeStep

abstract class IdentityProvider
{

    abstract val priority: Int
    abstract val authenticated: Boolean
    abstract val showInSettings: Boolean

    abstract val title: String
    abstract val description: String

    open fun initialize(context: Context)
    {

    }
    open fun getIntakeSteps(context: Context): List<IntakeStep>
    {
        return emptyList()
    }

    open fun canHandleDeepLink(context: Context, uri: Uri, options: Bundle?): Boolean
    {
        return false
    }

    abstract fun authenticate(activity: Activity, callback: (success: Boolean) -> Unit)
    abstract fun unauthenticate()
}
