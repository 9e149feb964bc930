package com.briterio.base.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.briterio.base.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Static helpers only; every snackbar shown here lasts LENGTH_LONG and gets the same red
 * background.
 */
public class BriterioSnackbar {

    /**
     * Show a styled snackbar which displays an error due no internet connection is available.
     * @see #showErrorSnackBar(View, String)
     *
     * @param view The view to find a parent from.
     */
    public static void showInternetSnackBar(@NonNull View view){
        showErrorSnackBar(view, R.string.general_alert_error_no_connection_body);
    }

    /**
     * Show a styled snackbar with red as background color.
     * This snackbar will be displayed at the bottom of this view's screen.
     * @param view The view to find a parent from.
     * @param message The warning message to showErrorSnackBar.
     */
    public static void showErrorSnackBar(@NonNull View view, String message){
        Snackbar snackBar = Snackbar.make(view,
                message,
                Snackbar.LENGTH_LONG);
        // The background is set on the snackbar's own view after make(), so it replaces the
        // theme's default colour for this one snackbar.
        snackBar.getView().setBackgroundColor(view.getContext().getResources().getColor(android.R.color.holo_red_light));
        snackBar.show();
    }

    /**
     * @see #showErrorSnackBar(View, String)
     *
     * Show a styled snackbar with red as background color.
     * This snackbar will be displayed at the bottom of this view's screen.
     * @param view The view to find a parent from.
     * @param msgResId The warning message to showErrorSnackBar.
     */
    public static void showErrorSnackBar(@NonNull View view, @StringRes int msgResId){
        // The resource is resolved through the view's context, so the view must still be attached
        // to a context when this is called.
        showErrorSnackBar(view, view.getContext().getString(msgResId));
    }
}
