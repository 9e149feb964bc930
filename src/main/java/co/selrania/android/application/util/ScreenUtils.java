package co.selrania.android.application.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

/**
 * Provides utility methods concerning the screen (display pixel and dpi density, rotation and
 * related stuff).
 */
public class ScreenUtils {

    /**
     * Get the smallest screen width for the current device (associated to a context).
     * Smallest screen width is the shortest of width and height dimensions, independent from
     * current screen orientation.
     *
     * @param context The context associated to the device and app for which to get the dimension.
     * @return The smallest screen dimension available.
     */
    public static int smallestScreenWidthDp(@NonNull Context context) {
        // Configuration.smallestScreenWidthDp only exists from API 13, so older devices fall back
        // to computing it from the display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return context.getResources().getConfiguration().smallestScreenWidthDp;
        } else { // pre 3.2 devices, calculating smallest screen width explicitly
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Pixels divided by physical dpi gives inches, not dp, so this branch returns a much
            // smaller number than the API 13 path; a 480x800 screen at 240 dpi yields 2, not 320.
            // The cast truncates toward zero.
            return (int) Math.min(displayMetrics.widthPixels / displayMetrics.xdpi, displayMetrics.heightPixels / displayMetrics.ydpi);
        }
    }

    /**
     * Get the available screen width for the current device (associated to a context) in device
     * independent pixels.
     *
     * @param context The context associated to the device and app for which to get the dimension.
     * @return The screen width available.
     */
    public static int getWidthDp(@NonNull Context context) {
        // screenWidthDp is read from the configuration only from API 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return context.getResources().getConfiguration().screenWidthDp;
        } else { // pre 3.2 devices, calculating screen width explicitly
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Same unit as the fallback above: inches truncated to an int, e.g. 480 px at 240 xdpi
            // gives 2.
            return (int) (displayMetrics.widthPixels / displayMetrics.xdpi);
        }
    }

    /**
     * Get the available screen width for the current device (associated to a context) in pixels.
     *
     * @param context The context associated to the device and app for which to get the dimension.
     * @return The screen width available.
     */
    public static int getWidthPx(@NonNull Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * Get the available screen height for the current device (associated to a context) in device
     * independent pixels.
     *
     * @param context The context associated to the device and app for which to get the dimension.
     * @return The screen height available.
     */

    public static int getHeightDp(@NonNull Context context) {
        // screenHeightDp is read from the configuration only from API 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return context.getResources().getConfiguration().screenHeightDp;
        } else { // pre 3.2 devices, calculating screen height explicitly
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Yields truncated inches from ydpi, e.g. 800 px at 240 ydpi gives 3.
            return (int) (displayMetrics.heightPixels / displayMetrics.ydpi);
        }
    }

    /**
     * Get the available screen height for the current device (associated to a context) in pixels.
     *
     * @param context The context associated to the device and app for which to get the dimension.
     * @return The screen height available.
     */
    public static int getHeightPx(@NonNull Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Get the current density multiplier. Useful to implement some custom dpi to pixel conversion.
     *
     * @param context The context associated to the device and app for which to get the multiplier.
     * @return The multiplier that indicates how much pixels for one dpi unit.
     */
    public static float getDensityMultiplier(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Get the current scaled density multiplier. Useful to implement some custom dpi to pixel
     * conversion.
     *
     * @param context The context associated to the device and app for which to get the multiplier.
     * @return The multiplier that indicates how much pixels for one scaled dpi unit.
     */
    public static float getScaledDensityMultiplier(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Converts dp measure to pixel according to the current device density.
     *
     * @param context The context associated to the device/resources density to be used.
     * @param dp The measure value in dp to be converted.
     * @return The converted measure in pixels.
     */
    public static float dp2px(@NonNull Context context, float dp) {
        // The added 0.5f rounds only if the caller truncates to int; the float returned is half a
        // pixel high. At density 1.5, 10 dp gives 15.5, which truncates to 15.
        return dp * getDensityMultiplier(context) + 0.5f;
    }

    /**
     * Converts pixel measure to dpi according to the current device density.
     *
     * @param context The context associated to the device/resources density to be used.
     * @param px The measure value in pixels to be converted.
     * @return The converted measure in dpi.
     */
    public static float px2dp(@NonNull Context context, float px) {
        // The same half-unit offset is added here, so px2dp(dp2px(x)) does not return x. At
        // density 2.0, 30 px gives 15.5.
        return px / getDensityMultiplier(context) + 0.5f;
    }

    /**
     * Get current screen orientation.
     *
     * @param context the context from which to read screen orientation
     * @return current orientation as one of {@link android.content.res.Configuration}'s constants
     */
    public static int getOrientation(@NonNull Context context) {
        // Returns ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE from the resources' configuration,
        // which can lag behind a rotation still in progress.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Get current screen rotation.
     *
     * @param context the context from which to read screen rotation
     * @return current rotation as one of {@link android.view.Surface}'s constants
     */
    public static int getRotation(@NonNull Context context) {
        // Depends on the system service returning a WindowManager for this context; the value is
        // cast without a check.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Rotation is relative to the display's natural orientation, so ROTATION_0 is landscape on
        // devices whose natural orientation is landscape.
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Set the brightness for the given window (usually a currently visible activity). This method
     * acts differently depending on the selected level:
     * <ul>
     * <li><b>&lt; 0.0f</b>: brightness set to system brightness level;</li>
     * <li><b> 0.0f - 1.0f</b>: brightness set to selected level, normalized from [0%-100%];</li>
     * <li><b>&gt; 1.0f</b>: brightness set to maximum;</li>
     * </ul>
     *
     * @param window the window to be used (should be an activity window)
     * @param screenBrightness the brightness level to be used for the window
     */
    public static void setScreenBrightness(@NonNull Window window, @FloatRange(from = -1.0f, to = 1.0f) float screenBrightness) {
        // brightness as float from 0.0 to 1.0 or use -1 for the current system value
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The value is stored unclamped; the window manager interprets negatives as the system
        // level and caps values above 1.
        layoutParams.screenBrightness = screenBrightness;
        // Brightness takes effect only when the modified params are set back on the window;
        // editing the returned object alone is not enough.
        window.setAttributes(layoutParams);
    }

}
