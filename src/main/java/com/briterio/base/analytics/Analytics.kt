package com.briterio.base.analytics

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
lateinit var analyticsEnvironment: AnalyticsEnvironment

/**
 * Built on first access, so analyticsEnvironment must be assigned before anything reads analytics,
 * or the lateinit read throws.
 */
val analytics by lazy {
	BriterioAnalytics(analyticsEnvironment)
}

/**
 * How Java and Kotlin callers reach the two values above: Analytics.getAnalytics() and
 * Analytics.setAnalyticsEnvironment(environment).
 */
object Analytics {
	@JvmStatic
	fun getAnalytics(): BriterioAnalytics = analytics

	@JvmStatic
	fun setAnalyticsEnvironment(environment: AnalyticsEnvironment) {
		analyticsEnvironment = environment
	}
}
