/*
 * Opens lineup screens for navigation URIs. handle accepts a URI only when its host is "lineup"
 * and getIntent returns an intent. In that case it tells the application the lineup menu item
 * changed and starts the activity with the given transition views; otherwise it returns false.
 */
package com.briterio.lineup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.INavigationManager;
import com.briterio.base.util.ActivityUtil;

public class NavigationManager
        implements INavigationManager {

    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras, View... transitionViews) {
        if ("lineup".equals(uri.getHost())) {
            Intent intent = getIntent(context, uri, extras);
            if (intent == null)
                return false;
            ((CoreApp) context.getApplicationContext()).announceMenuitemChange("com.briterio.lineup");
            ActivityUtil.startActivity(context, intent, transitionViews);
            return true;
        } else {
            return false;
        }
    }

    @Override
    @Nullable
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras) {
        return null;
    }
}
