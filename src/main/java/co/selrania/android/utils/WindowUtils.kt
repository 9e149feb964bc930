package co.selrania.android.utils

import android.view.Window

/**
 * Class containing static utility for [Window] instances.
 */
object WindowUtils {

    /**
     * Sets the immersive flag on a window.
     * On Android 4.4 or higher, this translates into hiding the Status Bar.
     *
     * @param window Target window
     */
    @JvmStatic
    fun setWindowImmersive(window: Window) {
        // Delegates to the Window.immersive extension, which does nothing below Android 4.4, so
        // older devices keep the Status Bar.
        window.immersive = true
    }

}
