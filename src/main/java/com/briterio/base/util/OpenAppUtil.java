/*
 * Starts VIEW intents in order of preference: the given uri restricted to the app's package, then
 * the store's market link, then the store's web page, stopping at the first one some activity
 * accepts.
 */
package com.briterio.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Opens a uri in a given app, or that app's store page when it is not installed.
 */
public class OpenAppUtil {

    /**
     * @return true when an activity was started.
     */
    public static boolean openApp(@NonNull Context context, @NonNull String packageName, @Nullable String uri) {
        // A null uri goes straight to the store links.
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(packageName);
            if (start(context, intent)) {
                return true;
            }
        }

        // The app is missing: offer it in the store, or on the store's web page
        if (start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            return true;
        }
        // The store's web page is the last choice, for devices where no app handles the market
        // link.
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    static boolean start(@NonNull Context context, @NonNull Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Started from a context that is not an activity, startActivity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
