/*
 * Helpers on Context and Resources for package info, colors, drawables, strings, theme attributes,
 * connectivity and receivers, picking the call by SDK level where APIs differ. Name lookups use
 * getIdentifier, whose 0 for not found becomes null.
 */
@file:JvmName("ContextUtilsKt")

package co.selrania.android.application.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresPermission

/**
 * Null when packageManager is null or the package name is not found.
 */
val Context.packageInfo: PackageInfo?
    get() = try {
        packageManager?.getPackageInfo(packageName, 0)
    } catch (x: PackageManager.NameNotFoundException) {
        null
    }

fun Context.getSupportColor(@ColorRes colorRes: Int): Int {
    // From API 23 the Context getColor is used; older levels fall back to the deprecated Resources
    // call.
    return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        getColor(colorRes)
    else
        resources.getColor(colorRes))
}

@get:RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
val Context.hasNetworkConnection: Boolean
    get() {
        // No active network gives a null info, which counts as not connected.
        val networkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return networkInfo?.isConnected == true
    }

fun Resources.getBitmap(@DrawableRes bitmapRes: Int): Bitmap {
    return BitmapFactory.decodeResource(this, bitmapRes)
}

fun Context.getNamedString(
        stringName: String
): String? {
    val resources: Resources = resources
    // A 0 id means no string resource with that name in this package, so null is returned without
    // calling getString.
    val resourceId = resources.getIdentifier(stringName, "string", packageName)
    return if (resourceId == 0) {
        null
    } else {
        resources.getString(resourceId)
    }
}

fun Context.getSupportDrawable(@DrawableRes drawableRes: Int): Drawable? {
    // Same split as getSupportColor, at API 21.
    return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        getDrawable(drawableRes)
    else
        resources.getDrawable(drawableRes))
}

fun Context.getDrawable(stringName: String): Drawable? {
    val drawableId = getDrawableResourceId(stringName)
    return drawableId?.let {
        // This uses the deprecated untinted lookup whatever the API level.
        resources.getDrawable(it)
    }
}

fun Context.getDrawableResourceId(stringName: String): Int? {
    // Looks only among drawables of this app's package; 0 means missing.
    val drawableId = resources.getIdentifier(stringName, "drawable",  packageName)
    return if(drawableId == 0) {
        null
    } else {
        drawableId
    }
}

fun Context.getAttributeResId(@AttrRes res: Int): Int {
    val typedValue = TypedValue()
    // Reference resolution is on; an unresolved attribute or a plain value leaves resourceId at 0.
    theme.resolveAttribute(res, typedValue, true)
    return typedValue.resourceId
}

/**
 * Unregisters a broadcast receiver registered by this context but if it was not registered doesn't throw an exception.
 *
 * @param receiver the previously registered broadcast receiver. Cannot be null.
 */
fun Context.safeUnRegisterReceiver(receiver: BroadcastReceiver) {
    // Every exception is caught, so callers can unregister whether or not the receiver was
    // registered.
    try { unregisterReceiver(receiver) } catch (x: Exception) { /* Avoid receiver not registered exception */ }
}
