/*
 * Turns a deep link into an intake screen showing only the favourites picker. getIntent builds the
 * Intent and handle starts it, so a caller can either navigate at once or only obtain the Intent.
 * Any other host makes getIntent return null and handle return false, telling the caller the URI
 * was not taken.
 */
package com.briterio.selectfavorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.INavigationManager;
import com.briterio.intake.view.IntakeActivity;
import com.briterio.selectfavorites.view.SelectFavoritesIntakeFragment;

/**
 * Routes "selectfavourites" host URIs to the favourites picker, shown alone in the intake screen.
 */
public class NavigationManager implements INavigationManager {

    public static final String HOST = "selectfavourites";

    @Override
    public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras, View... foreignTransitions) {
        Intent intent = getIntent(context, uri, extras);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    @Nullable
    @Override
    public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras) {
        // Only the host is compared, so path, query and extras never change the outcome; a URI
        // with no host also fails the check.
        if (!HOST.equals(uri.getHost())) {
            return null;
        }
        Intent intent = new Intent(context, IntakeActivity.class);
        // The page is named by the fragment's fully qualified class name rather than by an
        // instance.
        intent.putExtra(IntakeActivity.EXTRA_PAGE, SelectFavoritesIntakeFragment.class.getName());
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
