package com.briterio.base.analytics

import android.annotation.SuppressLint

// Java and Kotlin callers both call Analytics.getAnalytics() / Analytics.setAnalyticsEnvironment(),
// which a file facade (@file:JvmName) only offers to Java.
object Analytics {
	@SuppressLint("StaticFieldLeak")
	private lateinit var analyticsEnvironment: AnalyticsEnvironment

	/**
	 * Built on first access, so analyticsEnvironment must be assigned before anything reads it,
	 * or the lateinit read throws.
	 */
	private val instance by lazy {
		BriterioAnalytics(analyticsEnvironment)
	}

	@JvmStatic fun getAnalytics() = instance

	@JvmStatic fun setAnalyticsEnvironment(environment: AnalyticsEnvironment) {
		analyticsEnvironment = environment
	}
}
