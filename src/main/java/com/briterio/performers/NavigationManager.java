/*
 * Turns "artists" URIs into an Intent for ArtistDetailActivity and launches it. handle checks that
 * the URI has a path and the host "artists", asks getIntent for the Intent, and starts it; it
 * returns false otherwise so the caller can try another handler. getIntent copies the first path
 * segment as artistId, and the optional tracking, tracking.id and autoplay query values, into
 * extras.
 */
package com.briterio.performers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.INavigationManager;
import com.briterio.performers.presentation.ArtistDetailActivity;

import java.util.List;

public class NavigationManager implements INavigationManager {
	
	//region Implementation of INavigationManager 

	@Override
	public boolean handle(@NonNull Context context, @NonNull Uri url, @Nullable Bundle bundle, View... sharedElements) {
        String hostname = url.getHost();
		
		boolean hasPath = (url.getPath() != null && !url.getPath().isEmpty());
		
		if (hasPath && "artists".equals(hostname)) {
			Intent intent = getIntent(context, url, bundle);

			// The bundle is passed as activity start options, not as extras; below JELLY_BEAN,
			// where that overload does not exist, it is dropped.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bundle !=null){
				context.startActivity(intent, bundle);
			}else{
				context.startActivity(intent);
			}

			return true;
		}

		return false;
	}

	@Nullable
	@Override
	public Intent getIntent(@NonNull Context context,@NonNull Uri url, @Nullable Bundle bundle) {
		String hostname = url.getHost();
		List<String> segments;

		boolean hasPath = (url.getPath() != null && !url.getPath().isEmpty());
		
		// Any host with a path gets an ArtistDetailActivity intent, but artistId is set only for
		// "artists"; no path gives null.
		if (hasPath) {

			Intent intent = new Intent(context, ArtistDetailActivity.class);

			// no activity present, start new task
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			// not in the same NavigationActivity so replace and clear up
			if(!(context instanceof ArtistDetailActivity)) {
				// SINGLE_TOP with CLEAR_TOP reuses an ArtistDetailActivity already in the task and
				// finishes the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			if ("artists".equals(hostname)) {
				segments = url.getPathSegments();

				// open detail
				if (segments.size() != 0) {
					intent.putExtra("artistId", segments.get(0));
				}
			}

			// see if there is any tracking key
			String trackingSource = url.getQueryParameter("tracking");

			if (!TextUtils.isEmpty(trackingSource)) {
				intent.putExtra("tracking", trackingSource);
			}

			// see if there is any tracking id
			String trackingId = url.getQueryParameter("tracking.id");

			if (!TextUtils.isEmpty(trackingId)) {
				intent.putExtra("tracking.id", trackingId);
			}

			String autoPlayS = url.getQueryParameter("autoplay");
			// parseBoolean is true only for "true" in any case; a missing or other value gives
			// false, so the autoplay extra is always present.
			boolean autoplay = (Boolean.parseBoolean(autoPlayS));

			intent.putExtra("autoplay", autoplay);

			return intent;
		}

		return null;
	}

	//endregion
}
