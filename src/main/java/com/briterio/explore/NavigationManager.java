package com.briterio.explore;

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
import com.briterio.base.tabs.MainActivity;

import java.util.List;

/**
 * Routes "pois" host URIs to the explore screen; any other host is left for other navigation
 * managers.
 */
public class NavigationManager implements INavigationManager {
    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options, View... sharedElements) {
        if("pois".equals(uri.getHost())) {
            Intent intent = getIntent(context, uri, options);

            // Tell the core app the active menu item changed
            ((CoreApp)context.getApplicationContext()).announceMenuitemChange("com.briterio.explore");

            // The options bundle can only be passed to startActivity from Jelly Bean on; older
            // devices or a null bundle use the plain overload.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || options == null) {
                context.startActivity(intent);
            }
            else {
                context.startActivity(intent, options);
            }

            return true;
        }

        return false;
    }


    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle options){
        if ("pois".equals(uri.getHost())) {
            // The explore screen is a fragment: MainActivity shows it for the link in the data.
            Intent intent = new Intent(context, MainActivity.class).setData(uri);
            // Starting an activity from a non-Activity context needs a new task.
            if(!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            List<String> segments = uri.getPathSegments();
            if (segments.size() != 0) {
                // A non-numeric first path segment throws NumberFormatException here; it is
                // caught and the screen opens without an id.
                try {
                    int id = Integer.valueOf(segments.get(0), 10);
                    intent.putExtra("id", id);
                } catch (NumberFormatException e) {
                    // not an id: open the screen without one
                }
            }
            return intent;
        }
        return null;
    }
}
