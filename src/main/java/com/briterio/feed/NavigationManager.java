/*
 * Routes in-app navigation URIs: a URI whose host is "image" opens ImageViewActivity with the
 * picture's url, and every other host is left for other handlers. handle starts the Intent that
 * getIntent builds and reports whether it did so.
 */
package com.briterio.feed;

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
import com.briterio.base.view.ImageViewActivity;

public class NavigationManager implements INavigationManager
{
    /**
     * Returns true only when it started an activity. On API 16 and up, a non-null extras bundle is
     * passed as the activity start options, for example for transitions.
     */
    @Override
    public boolean handle( @NonNull Context context, @NonNull Uri uri, @Nullable Bundle navigationExtras, View... sharedElements )
    {
        String host = uri.getHost();
        
        if ("image".equals(host)) {
            Intent intent = getIntent(context, uri, navigationExtras);
            // show an image zoomed picture
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && navigationExtras != null)
                context.startActivity(intent, navigationExtras);
            else
                context.startActivity(intent);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    @Nullable
    public Intent getIntent( @NonNull Context context, @NonNull Uri uri, @Nullable Bundle navigationExtras)
    {
        String host = uri.getHost();
        
        if ("image".equals(host)) {
            // show an image zoomed picture
            Intent intent = new Intent(context, ImageViewActivity.class); 
            // For a URI with host image and query url=X, the activity gets X under the "URL"
            // extra, or null when the parameter is absent.
            intent.putExtra("URL", uri.getQueryParameter("url"));
            // Starting an activity from a non-Activity context, such as an application or service,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        else {
            return null;
        }
    }
}
