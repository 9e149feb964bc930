/*
 * Contract for one profile pager page: its title, how it inflates into the container, a selection
 * callback and an optional anchor.
 */
package com.briterio.profile.view.providers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IProfileViewProvider {
@NonNull
CharSequence getPageTitle(@NonNull Context context);

@NonNull
View inflate(@NonNull ViewGroup container);

void onPageSelected();

@Nullable
String getPageAnchor(@NonNull Context context);
}
