package com.briterio.facebookconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.INavigationManager;
import com.briterio.facebookconnect.view.FacebookIntakeActivity;

/**
 * The default implementation of the INavigationManager interface
 */
public class NavigationManager implements INavigationManager {

    /**
     * Create an Intent to handle the given URL and return whether the intent
     * was started or not.
     *
     * @param context the Context of the activity/Application
     * @param uri the URI to be handled
     * @param options optional activity options to start the intent with
     * @param options_views optional button/view stored in an array to make the transition from
     * @return true if an intent was started
     */
    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options, View... options_views) {
        final String host = uri.getHost();
        // Check login URIs
        if ("intrologin".equals(host)) {
            // Reuses getIntent so both entry points accept the same hosts; a null intent means the
            // URI is not handled here.
            final Intent intent = getIntent(context, uri, options);
            if (intent == null) {
                return false;
            }
            // Activity options are passed only when present and on API 16 or later, where the
            // two-argument startActivity exists; otherwise the options are dropped and a plain
            // start is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && options != null) {
                context.startActivity(intent, options);
            } else {
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * Create an Intent to handle the given URL and return it.
     *
     * @param context the Context of the activity/Application
     * @param uri the URI to be handled
     */
    @Override
    @Nullable
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options) {
        final String host = uri.getHost();

        // Check login URIs
        if ("intrologin".equals(host)) {
            // Start activity to intro login
            final Intent intent = new Intent(context, FacebookIntakeActivity.class);
            // Starting an activity from a non-Activity context (such as the Application) requires
            // a new task, otherwise Android throws at start time.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // SINGLE_TOP with CLEAR_TOP brings an existing intake screen forward and removes
            // screens above it, instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        }
        // Any host other than "intrologin", including a URI with no host, yields null.
        return null;
    }

}
