/*
 * Tests orientation against one constant each, so an undefined orientation makes both checks
 * false.
 */
@file:JvmName("ConfigurationUtilsKt")

package co.selrania.android.application.util

import android.content.res.Configuration

fun Configuration.isLandscape(): Boolean = orientation == Configuration.ORIENTATION_LANDSCAPE

fun Configuration.isPortrait(): Boolean = orientation == Configuration.ORIENTATION_PORTRAIT
