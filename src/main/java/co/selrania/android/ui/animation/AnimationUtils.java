package co.selrania.android.ui.animation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Collection of utilities for common animation interactions on Android.
 */
public class AnimationUtils {

    /**
     * Given an activity and an intent, start the intent with the supplied activity options if the device
     * supports them. If not, just invoke the old method without options.
     *
     * @param activity activity calling for start activity.
     * @param intent   intent to start
     * @param options  option bundle, ignored on unsupported devices
     */
    public static void startActivity(Activity activity, Intent intent, Bundle options) {

        // Compatibility check
        if (isValidDevice()) {
            // ActivityCompat applies the options bundle where the platform supports it.
            ActivityCompat.startActivity(activity, intent, options);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Checks whether the device may use the Android framework's animation and transition systems;
     * some Samsung devices on specific Lollipop releases are excluded.
     *
     * @return if the device is allowed to use animations.
     */
    public static boolean isValidDevice() {
        // The Galaxy model check ignores case but the second one is case-sensitive, so the
        // exclusion only matches exactly "GT I9505".
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            if (Build.MODEL.equalsIgnoreCase("SM G900F")) {
                // Only the exact release string "5.0" is excluded for this model; "5.0.1" on it is
                // allowed.
                if (Build.VERSION.RELEASE.equals("5.0")) {
                    return false;
                }
            } else if (Build.MODEL.equals("GT I9505") && Build.VERSION.RELEASE.equals("5.0.1")) {
                return false;
            }
        }
        return true;
    }


    public static void startTransition(@NonNull Activity activity) {
        // Uses the platform's short animation time as the default duration.
        startTransition(activity, activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public static void startTransition(@NonNull ViewGroup viewGroup) {
        startTransition(viewGroup, viewGroup.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public static void startTransition(@NonNull Activity activity, long animationDuration) {
        // The first child of the decor view is animated; nothing happens if the decor view has no
        // ViewGroup child.
        View view = activity.getWindow().getDecorView();
        if (view != null && view instanceof ViewGroup) {
            ViewGroup decorView = (ViewGroup) view;
            if (decorView.getChildCount() > 0) {
                View childView = decorView.getChildAt(0);
                if (childView instanceof ViewGroup) {
                    startTransition((ViewGroup) childView, animationDuration);
                }
            }
        }
    }


    public static void startTransition(@NonNull ViewGroup viewGroup, long animationDuration) {
        // Transitions are only available from Android 4.4 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startTransitionKitkat(viewGroup, animationDuration);
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void startTransitionKitkat(@NonNull ViewGroup viewGroup, long animationDuration) {
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(animationDuration);
        // Animates the next layout change inside viewGroup, so callers must change views right
        // after this call, in the same frame.
        TransitionManager.beginDelayedTransition(viewGroup, autoTransition);
    }

}
