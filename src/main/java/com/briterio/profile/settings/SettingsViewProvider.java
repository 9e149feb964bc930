/*
 * Builds the settings page of the profile pager. inflate loads profile_view_settings and asks the
 * app for the "featuretoggle" widgets of the music player and Facebook connect modules, placing
 * them in the services container. It then attaches the inflated page to the pager container. The
 * page is found by the anchor "settings".
 */
package com.briterio.profile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.profile.R;
import com.briterio.profile.view.providers.IProfileViewProvider;

public class SettingsViewProvider implements IProfileViewProvider {
@NonNull
@Override
public CharSequence getPageTitle(@NonNull Context context) {
	return context.getString(R.string.settings_title);
}

@NonNull
@Override
public View inflate(@NonNull ViewGroup container) {
	// The view is inflated without being attached, so it can be filled before the explicit addView
	// below.
	View view = LayoutInflater.from(container.getContext()).inflate(R.layout.profile_view_settings, container, false);
	ViewGroup servicesContainer = ButterKnife.findById(view, R.id.services_container);
	((CoreApp) container.getContext().getApplicationContext()).getWidget(container.getContext(), "com.briterio.musicplayer", "featuretoggle", servicesContainer, null);
	((CoreApp) container.getContext().getApplicationContext()).getWidget(container.getContext(), "com.briterio.facebookconnect", "featuretoggle", servicesContainer, null);

	// The provider adds the page to the container itself, so callers must not add the returned
	// view again.
	container.addView(view);
	return view;
}

@Override
public void onPageSelected() {
}

@Nullable
@Override
public String getPageAnchor(@NonNull Context context) {
	return "settings";
}
}
