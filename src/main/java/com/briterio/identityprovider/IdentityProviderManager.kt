/*
 * Builds the list of identity providers by loading each class name from CoreApp under the
 * identityproviders package, then initializes each one, and keeps one shared instance for lookup
 * by exact class. initialize must run before get, since instance is lateinit.
 */
package com.briterio.identityprovider

import android.annotation.SuppressLint
import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.CoreApp

import kotlin.reflect.KClass

class IdentityProviderManager(context: Context) {

    var identityProviders: List<IdentityProvider> = mutableListOf()

    init {
        // Setup list of identity providers
        for (providerName in CoreApp.from(context).identityProviders) {
            try {
                // A name that fails to load, lacks a no-argument constructor or is not an
                // IdentityProvider is logged and skipped, so the list can be shorter than the
                // configured names.
                val clazz = Class.forName("com.briterio.identityproviders.$providerName")
                (identityProviders as MutableList).add(clazz.newInstance() as IdentityProvider)
            } catch (ex: Exception) {
                ServiceProvider.get(CrashLoggingService::class.java).logException(ex)
            }
        }

        // Let all identity providers initialize them self
        for (identityProvider in identityProviders) {
            identityProvider.initialize(context)
        }
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        lateinit var instance: IdentityProviderManager

        @JvmStatic
        fun initialize(context: Context) {
            instance = IdentityProviderManager(context)
        }

        fun <T: IdentityProvider> get(classType: KClass<T>): T? {
            // firstOrNull yields null when no provider has the exact class.
            return instance.identityProviders.firstOrNull {it::class == classType} as T?
        }

    }

}
