/*
 * Configures analytics with one Firebase tracker and pushes shared custom dimensions to every
 * tracker. The init block replaces mTrackers with a map that holds only "firebase_1". When
 * debuggable, beforeLoad gives each tracker it is called for a logger that forwards to the
 * registered LoggingService. Each setter writes one named variable to all trackers.
 */
package com.briterio.base.analytics

import android.content.Context
import co.selrania.android.analytics.AnalyticsLogger
import co.selrania.android.analytics.CoreAnalyticsEnvironment
import co.selrania.android.analytics.Tracker
import co.selrania.android.analytics.firebase.AnalyticsFirebase
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

/**
 * The underscore prefixes exist because Kotlin names cannot start with a digit;
 * getConnectionStatus strips them when matching.
 */
enum class ConnectionStatus {
	WIFI, _4G, _3G, EDGE, NONE
}

/**
 * The app's analytics environment: events go to the Firebase tracker "firebase_1", and the custom
 * dimensions are set as variables on every registered tracker. A debuggable environment logs
 * what the trackers send.
 */
open class AnalyticsEnvironment(
	context: Context, private val debuggable: Boolean
): CoreAnalyticsEnvironment(
	context, null
) {

	init {
		mTrackers = HashMap()
		// The second argument is the negation of debuggable, so debuggable builds pass false.
		mTrackers["firebase_1"] = AnalyticsFirebase(context, !debuggable)
	}

	override fun beforeLoad(name: String, tracker: Tracker) {
		if (debuggable) {
			tracker.setLogger(object : AnalyticsLogger {
				override fun log(tag: String, category: String, data: Map<String, String>) {
					// The logging service is looked up on every event, so a logger registered
					// later is the one used.
					ServiceProvider.get(LoggingService::class.java).log(tag, "$category $data")
				}

				override fun isEnabled() = true
			})
		}
	}

	fun setFestivalCode(code: String) = setVariable("festival_code", code)

	fun setEventRouteIdentifier(routeIdentifier: String) = setVariable("event_route_identifier", routeIdentifier)

	fun setEditionRouteIdentifier(routeIdentifier: String) = setVariable("edition_route_identifier", routeIdentifier)

	fun setDeviceLanguageCode(languageCode: String) = setVariable("device_language_code", languageCode)

	fun setDeviceType(deviceType: String) = setVariable("device_type", deviceType)

	fun setLanguageCode(languageCode: String) = setVariable("language_code", languageCode)

	fun setDeviceScreenResolution(resolution: String) = setVariable("device_screen_resolution", resolution)

	/**
	 * Network names without a status of their own count as NONE.
	 */
	open fun getConnectionStatus(): ConnectionStatus {
		val name = getNetworkConnectivityName()
		// Names are compared after leading underscores are removed: "4G" gives _4G, "WIFI" gives
		// WIFI, and "LTE" gives NONE.
		return ConnectionStatus.values().firstOrNull { it.name.trimStart('_') == name } ?: ConnectionStatus.NONE
	}

	private fun setVariable(key: String, value: String) {
		for (name in mTrackers.keys) {
			// Trackers for which the base class returns null are skipped.
			getTracker(name)?.setVariable(key, value)
		}
	}
}
