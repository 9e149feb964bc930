@file:JvmName("WindowUtilsKt")

package co.selrania.android.utils

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Whether elements of the [Window]'s UI (such as the Status Bar) are to be hidden.
 *
 * On Android 4.4 or higher, when set to true, hides the UI as much as possible
 * (in practice, this hides the Status Bar).
 */
var Window.immersive: Boolean
    get() = when {
        // The getter reads a different flag source per API level, while the setter only writes on
        // 4.4 and above, so older levels report flags set elsewhere.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
            (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> {
            (attributes.flags and View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
        }
        else -> {
            (attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
        }
    }
    set(value) {
        // Below Android 4.4 nothing is written; setImmersiveJellyBean is never called from here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return
        setImmersiveKitkat(this, value)
    }

/**
 * The brightness to be applied on a window.
 */
var Window.brightness: Float
    get() = attributes.screenBrightness
    set(value) {
        // The window only applies layout changes when the attributes are assigned back, so the
        // copy is modified and reassigned.
        val params = attributes
        params.screenBrightness = value
        attributes = params
    }

@TargetApi(16)
private fun setImmersiveJellyBean(window: Window) {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
}

@TargetApi(19)
private fun setImmersiveKitkat(window: Window, enabled: Boolean) {
    // Enabling replaces all visibility flags with navigation, fullscreen and sticky immersive;
    // disabling clears every flag, including ones set elsewhere.
    window.decorView.systemUiVisibility = if (enabled) {
        (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    } else 0
}
