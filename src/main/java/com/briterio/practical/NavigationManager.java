/*
 * Handles links whose host is "practical". getIntent takes the first path segment as a practical
 * id and looks that entry up through PracticalDataProvider. It returns a CreditsActivity intent
 * only for an entry whose title contains "credits" and whose body is empty, and null otherwise.
 * handle announces the practical menu item, starts that intent and returns true, or returns false
 * when no intent results.
 */
package com.briterio.practical;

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
import com.briterio.base.model.provider.DataProviders;
import com.briterio.credits.view.CreditsActivity;
import com.briterio.practical.model.entity.Practical;
import com.briterio.practical.model.provider.PracticalDataProvider;

import java.util.List;

/**
 * Defines link handling for the practical module
 */
public class NavigationManager implements INavigationManager {

	@Override
	public boolean handle(
		@NonNull Context context,
		@NonNull Uri uri,
		@Nullable Bundle extras,
		View... sharedElements) {
		
		if ("practical".equals(uri.getHost())) {
			Intent intent = getIntent(context, uri, extras);
			((CoreApp)context.getApplicationContext()).announceMenuitemChange("com.briterio.practical");
			if (intent != null) {
				// Before API 16 the extras are dropped, because Context.startActivity(Intent,
				// Bundle) is only available from that level.
				if (Build.VERSION.SDK_INT >= 16 && extras != null) {
					context.startActivity(intent, extras);
				} else {
					context.startActivity(intent);
				}
				return true;
			}
		}
		
		return false;
	}
	
	@Nullable
	@Override
	public Intent getIntent(@NonNull Context context, @NonNull Uri uri, @Nullable Bundle extras) {
		if ("practical".equals(uri.getHost())) {
			List<String> parts = uri.getPathSegments();
			if (parts.size() != 0) {
				String practicalId = parts.get(0);
				Practical practical = DataProviders.from(context).get(PracticalDataProvider.class).find(practicalId);
				
				// Matching ignores case. A title of "Credits" with a null or empty body gives
				// CreditsActivity, while the same title with body text gives null.
				if (practical != null &&
					practical.title != null &&
					practical.title.toLowerCase().contains("credits") &&
					TextUtils.isEmpty(practical.body)) {
					return new Intent(context, CreditsActivity.class);
				}

			}

		}

		return null;
	}
}
