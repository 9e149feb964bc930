package com.briterio.base.model.api.interceptor

import android.content.Context
import com.briterio.base.CoreApp
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Force the `Accept-Language` header to use the
 * user-selected language. It may be different from the OS language.
 */
class AcceptLanguageHeaderInterceptor(
	private val context: Context
): Interceptor {
	/**
	 * header() replaces any Accept-Language already on the request instead of adding a second one.
	 */
	override fun intercept(chain: Interceptor.Chain): Response {
		return chain.request().newBuilder()
			.header("Accept-Language", getLanguage())
			.build().let {
				chain.proceed(it)
			}
	}

	/**
	 * Read on every request, so a language change applies to the next call without rebuilding the
	 * client.
	 */
	private fun getLanguage(): String {
		return CoreApp.from(context).currentLocale
	}
}
