/*
 * Supplies the favorite places page of the profile pager. The page content comes entirely from the
 * explore module's "favoritepois" widget, whose add button opens the "pois" route. Selecting the
 * page reports a favourites-places view to analytics, and the page's anchor is "places".
 */
package com.briterio.profile.view.providers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.profile.R;
import com.briterio.profile.view.FavoritesView;

public class FavoritePoisViewProvider implements IProfileViewProvider {
private TextView txtEmpty;
private FavoritesView favoritesView;

@NonNull
@Override
public CharSequence getPageTitle(@NonNull Context context) {
	return context.getString(R.string.favourites_pois_title);
}

@NonNull
@Override
public View inflate(@NonNull ViewGroup container) {
	final android.content.Context context = container.getContext();
	// This blank view is returned when the widget is unavailable, so the caller always receives a
	// non-null View.
	View resultView = new View(context);
	// The explore widget may be absent, in which case an empty view is returned.
	View widgetView = CoreApp.from(context).getWidget(context, "com.briterio.explore", "favoritepois", container, null);
	if (widgetView != null) {
		View btnAdd = widgetView.findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CoreApp cm = (CoreApp) context.getApplicationContext();
				// The URI is built from the app's base builder with only the path "pois" set.
				cm.open(context, cm.getUriBuilder().setPath("pois").build());
			}
		});

		resultView = widgetView;
	}

	return resultView;
}

@Override
public void onPageSelected() {
	Analytics.getAnalytics().trackFavouritesPlacesView();
}

@Nullable
@Override
public String getPageAnchor(@NonNull Context context) {
	return "places";
}
}
