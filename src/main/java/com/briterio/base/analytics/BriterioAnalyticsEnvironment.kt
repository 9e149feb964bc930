/*
 * Sets up the analytics environment when it is constructed. It registers a data-connector tracker
 * under the key "briterio_1" and fills custom dimensions from string resources, the OS default
 * language, device info, the app's current locale and the screen size. It also maps connectivity
 * names onto ConnectionStatus values.
 */
package com.briterio.base.analytics

import android.content.Context
import android.content.res.Resources
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.dataconnector.DataConnectorManager
import java.util.Locale

class BriterioAnalyticsEnvironment(
	context: Context, debuggable: Boolean
): AnalyticsEnvironment(
	context, debuggable
) {

	init {
		val tracker = DataConnectorManager.initialize(context)

		mTrackers["briterio_1"] = tracker



		//region Custom dimensions

		setFestivalCode(context.getString(R.string.googleAnalyticsDimension))
		setEventRouteIdentifier(context.getString(R.string.festivalRouteIdentifier))
		setEditionRouteIdentifier(context.getString(R.string.editionRouteIdentifier))
		// The OS default language and the app's currentLocale, set on the next lines, go into two
		// separate dimensions, and they can differ.
		setDeviceLanguageCode(Locale.getDefault().language)

		setDeviceType(getDeviceInfo())
		setLanguageCode(CoreApp.from(context).currentLocale)

		Resources.getSystem().displayMetrics.also {
			// For example, a 1080 by 2340 display is recorded as "1080x2340".
			setDeviceScreenResolution("${it.widthPixels}x${it.heightPixels}")
		}

		//endregion
	}


	override fun getConnectionStatus(): ConnectionStatus {
		// GPRS is grouped with EDGE and UNKNOWN with NONE. Any other name, for example "5G", falls
		// through to the superclass's result.
		return when (getNetworkConnectivityName()) {
			"WIFI" -> ConnectionStatus.WIFI
			"4G" -> ConnectionStatus._4G
			"3G" -> ConnectionStatus._3G
			"EDGE" -> ConnectionStatus.EDGE
			"GPRS" -> ConnectionStatus.EDGE
			"NONE" -> ConnectionStatus.NONE
			"UNKNOWN" -> ConnectionStatus.NONE
			else -> super.getConnectionStatus()
		}
	}
}
