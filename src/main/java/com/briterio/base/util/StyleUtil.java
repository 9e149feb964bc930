/*
 * Reads one attribute value from a style resource. Each getter builds a one-entry TypedArray for
 * the attribute, reads index 0 with the supplied fallback, and recycles the array before
 * returning. getStatusBarPadding instead reads the platform's status bar height dimension.
 */
package com.briterio.base.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public class StyleUtil {

    public static int getIntFromStyle(@NonNull Context c, @StyleRes int styleResId, @AttrRes int resId, int defaultValue) {

        // The attribute array has a single entry, so the value always sits at index 0.
        TypedArray a = c.obtainStyledAttributes(styleResId, new int[] { resId });

        int res = a.getInt(0, defaultValue);

        // The value is copied out before recycling, since the TypedArray must not be read after
        // recycle.
        a.recycle();

        return res;

    }

    public static boolean getBoolFromStyle(@NonNull Context c, @StyleRes int styleResId, @AttrRes int resId, boolean defaultValue) {

        TypedArray a = c.obtainStyledAttributes(styleResId, new int[] { resId });

        boolean res = a.getBoolean(0, defaultValue);

        a.recycle();

        return res;

    }

    public static float getFloatFromStyle(@NonNull Context c, @StyleRes int styleResId, @AttrRes int resId, float defaultValue) {

        TypedArray a = c.obtainStyledAttributes(styleResId, new int[] { resId });

        float res = a.getFloat(0, defaultValue);

        a.recycle();

        return res;

    }

    public static int getColorFromStyle(@NonNull Context c, @StyleRes int styleResId, @AttrRes int resId, int defaultValue) {
        TypedArray a = c.obtainStyledAttributes(styleResId, new int[] { resId });

        int colorResult;
        try {
            // Any exception from getColor, such as a value that is not a color, falls back to
            // defaultValue instead of propagating.
            colorResult = a.getColor(0, defaultValue);
        } catch (Exception ex) {
            colorResult = defaultValue;
        }

        a.recycle();
        return colorResult;
    }

    /**
     * The default is an int but the result is a float in pixels, as getDimension converts units
     * such as dp by the display metrics.
     */
    public static float getDimenFromStyle(@NonNull Context c, @StyleRes int styleResId, @AttrRes int resId, int defaultValue) {

        TypedArray a = c.obtainStyledAttributes(styleResId, new int[] { resId });

        float res = a.getDimension(0, defaultValue);

        a.recycle();

        return res;

    }

    @Nullable
    public static String getStringFromStyle(@NonNull Context c, @StyleRes int styleResId, @AttrRes int resId) {

        TypedArray a = c.obtainStyledAttributes(styleResId, new int[] { resId });

        // Returns null when the style does not define the attribute.
        String res = a.getString(0);

        a.recycle();

        return res;

    }



    @Nullable
    public static Drawable getDrawableFromStyle(@NonNull Context c, @StyleRes int styleResId, @AttrRes int resId) {

        TypedArray a = c.obtainStyledAttributes(styleResId, new int[] { resId });

        Drawable drawableResult;
        try {

            // Any exception while loading the drawable yields null.
            drawableResult = a.getDrawable(0);
        } catch (Exception ex) {
            drawableResult = null;
        }

        a.recycle();
        return drawableResult;
    }

    /**
     * Returns the status bar height in pixels, or 0 below API 21 or when the platform has no
     * status_bar_height dimension; getIdentifier returns 0 when the name is not found, which the >
     * 0 test catches.
     */
    public static int getStatusBarPadding(@NonNull Context context) {
        //GET STATUS HEIGHT
        int result = 0;
        int resourceId;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if ((resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android")) > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

}
