/*
 * Routes app Uris by host: "search", "credits" and "intake" each map to one activity, and any
 * other host is left unhandled. getIntent builds the Intent with the given extras. handle starts
 * that Intent and returns true, or returns false for other hosts. Only the host is read; the path
 * and query are ignored.
 */
package com.briterio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.credits.view.CreditsActivity;
import com.briterio.intake.view.IntakeActivity;
import com.briterio.search.view.SearchActivity;

public class NavigationManager implements INavigationManager {

    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras, View... foreignTransitions) {
        // The constant goes on the left, so a Uri with a null host simply fails every check and
        // ends at false.
        if ("search".equals(uri.getHost())) {
            Intent intent = getIntent(context, uri, extras);
            // Extras are carried on the intent built by getIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && extras != null) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
            return true;
        }
        if ("credits".equals(uri.getHost())) {
            Intent intent = getIntent(context, uri, extras);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && extras != null) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
            return true;
        }
        if ("intake".equals(uri.getHost())) {
            Intent intent = getIntent(context, uri, extras);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && extras != null) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
            return true;
        }

        // Unknown hosts return false, so the caller can try other routing.
        return false;
    }

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context ctx, @NonNull Uri uri, @Nullable Bundle extras) {
        // Each host gets a fresh Intent for its activity; the three branches differ only in the
        // target class.
        if ("search".equals(uri.getHost())) {
            Intent intent = new Intent(ctx, SearchActivity.class);
            // Extras are copied into the Intent, so the started activity sees them.
            if (extras != null) intent.putExtras(extras);

            // In case a non-activity context is passed, we need to avoid a crash
            if (!(ctx instanceof Activity)) {
                // Starting an activity from a non-Activity context, such as the application,
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        }
        if ("credits".equals(uri.getHost())) {
            Intent intent = new Intent(ctx, CreditsActivity.class);
            if (extras != null) intent.putExtras(extras);

            // In case a non-activity context is passed, we need to avoid a crash
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        }
        if ("intake".equals(uri.getHost())) {
            Intent intent = new Intent(ctx, IntakeActivity.class);
            if (extras != null) intent.putExtras(extras);

            // In case a non-activity context is passed, we need to avoid a crash
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        }
        // Null tells the caller that this host is not routed here.
        return null;
    }
}
