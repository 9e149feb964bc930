/*
 * Routes "sponsors" links to the sponsors screen. handle checks the URL host, asks getIntent for
 * an Intent, tells the app that the "com.briterio.sponsors" menu item is now current, then starts
 * the activity. getIntent can also be called on its own to build the Intent without starting it.
 * Any other host makes handle return false and getIntent return null, so callers can try other
 * handlers.
 */
package com.briterio.sponsors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.INavigationManager;
import com.briterio.sponsors.presentation.SponsorsActivity;

public class NavigationManager implements INavigationManager
{
    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri url, @Nullable Bundle extras, View... sharedViews)
    {
        // Only the host is compared, so the path and query of the URL do not change which screen
        // opens.
        if ("sponsors".equals(url.getHost()))
        {
            Intent intent = getIntent(context, url, extras);

            ((CoreApp) context.getApplicationContext()).announceMenuitemChange("com.briterio.sponsors");

            // The same extras bundle is put into the Intent by getIntent and is also passed here
            // as the start options, but only on API 16 and up where that overload exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && extras != null)
            {
                context.startActivity(intent, extras);
            }
            else
            {
                context.startActivity(intent);
            }

            // True tells the caller this link was consumed.
            return true;
        }

        return false;
    }

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri url, @Nullable Bundle extras)
    {
        if ("sponsors".equals(url.getHost()))
        {
            Intent intent = new Intent(context, SponsorsActivity.class);

            if (extras != null)
            {
                intent.putExtras(extras);
            }

            // A context that is not an Activity, such as the application context, has no task to
            // start into, so a new task is requested.
            if (!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        }

        return null;
    }
}
