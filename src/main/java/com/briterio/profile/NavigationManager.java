/*
 * Routes navigation URIs whose host is "profile" to an activity. handle skips the friends
 * fragments, asks getIntent for a target, announces the profile menu item and then starts the
 * activity. When a bundle is given, it is passed as activity options. handle returns true only
 * when an activity was started.
 */
package com.briterio.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.INavigationManager;

public class NavigationManager implements INavigationManager {

@Override
public boolean handle(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle bundle, View... sharedElements) {
	boolean res = false;
	if ("profile".equals(uri.getHost())) {
		// Returning false for these fragments declines the URI here.
		if (TextUtils.equals(uri.getEncodedFragment(), "friends") ||
				TextUtils.equals(uri.getEncodedFragment(), "friends-invite")) {
			return false;
		}

		final Intent intent = getIntent(context, uri, bundle);
		if (intent != null) {
			CoreApp cm = (CoreApp) context.getApplicationContext();
			cm.announceMenuitemChange("com.briterio.profile");

			// startActivity with an options bundle exists only from API 16, so older devices or a
			// null bundle take the plain call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bundle != null) {
				context.startActivity(intent, bundle);
			} else {
				context.startActivity(intent);
			}
			res = true;
		}
	}
	return res;
}

//region INavigationManager Implementation


@Override
@Nullable
public Intent getIntent(@NonNull Context context,
                        @NonNull Uri uri,
                        @Nullable Bundle bundle) {
	"profile".equals(uri.getHost());

	// A null intent makes handle leave res false and start nothing.
	return null;
}

//endregion

}
