/*
 * Builds the favourite-artists page of the profile pager. inflate loads the layout and wires an
 * add button that opens a favourites picker. It then switches between an empty placeholder and the
 * favourites list, both at inflation and whenever the adapter count changes. When the music player
 * module is present, it inserts that module's favorites widget. The provider keeps the inflated
 * child views in fields, so one instance serves one inflated page.
 */
package com.briterio.profile.view.providers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.profile.R;
import com.briterio.profile.view.FavoritesView;

public class FavoritesViewProvider implements IProfileViewProvider {
private FavoritesView mFavoritesView;
private ViewGroup mSpotifyWidgetContainer;
private ViewGroup mEmptyContainer;
private View mBtnEmpty;

@NonNull
@Override
public CharSequence getPageTitle(@NonNull Context context) {
    return context.getString(R.string.favourites_artists_title);
}

@NonNull
@Override
public View inflate(@NonNull ViewGroup container) {
    final Context context = container.getContext();
    final View view = LayoutInflater.from(context).inflate(R.layout.profile_view_myartists, container, false);
    mSpotifyWidgetContainer = ButterKnife.findById(view, R.id.spotify_widget_container);
    mEmptyContainer = ButterKnife.findById(view, R.id.emptyContainer);
    mFavoritesView = ButterKnife.findById(view, R.id.favorites);
    mBtnEmpty = ButterKnife.findById(view, R.id.btn_add);


    mBtnEmpty.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            // The "selectfavourites" route is tried first, and "lineup" is used only if the app
            // resolves no intent for it.
            Uri uri = CoreApp.from(context).getUriBuilder().setPath("selectfavourites").build();
            intent = CoreApp.from(context).getIntent(context, uri);

            if (intent == null) {
                uri = CoreApp.from(context).getUriBuilder().setPath("lineup").build();
                intent = CoreApp.from(context).getIntent(context, uri);
            }

            // If neither route resolves, the click does nothing.
            if (intent != null)
                context.startActivity(intent);
        }
    });
    // The add button is shown only when the favourites-selection module is installed, even though
    // its fallback route could still resolve.
    if (CoreApp.from(context).hasModule("com.briterio.selectfavorites"))
        mBtnEmpty.setVisibility(View.VISIBLE);
    else
        mBtnEmpty.setVisibility(View.GONE);


    mFavoritesView.setEventListener(new FavoritesView.EventListener() {
        @Override
        public void onAdapterCountChanged(int count) {
            // With zero items, the empty container replaces both the list and the widget area, and
            // any other count reverses that.
            if (count == 0) {
                mEmptyContainer.setVisibility(View.VISIBLE);
                mSpotifyWidgetContainer.setVisibility(View.GONE);
                mFavoritesView.setVisibility(View.GONE);
            } else {
                mEmptyContainer.setVisibility(View.GONE);
                mSpotifyWidgetContainer.setVisibility(View.VISIBLE);
                mFavoritesView.setVisibility(View.VISIBLE);
            }
        }
    });

    // This sets the initial state before any count event arrives. A missing adapter takes the else
    // branch, so the list shows; an adapter holding 0 items shows the empty container.
    if ((mFavoritesView.getAdapter() != null && mFavoritesView.getAdapter().getItemCount() == 0)) {
        mEmptyContainer.setVisibility(View.VISIBLE);
        mSpotifyWidgetContainer.setVisibility(View.GONE);
        mFavoritesView.setVisibility(View.GONE);
    } else {
        mEmptyContainer.setVisibility(View.GONE);
        mSpotifyWidgetContainer.setVisibility(View.VISIBLE);
        mFavoritesView.setVisibility(View.VISIBLE);
    }


    // The widget is placed inside mSpotifyWidgetContainer, so it hides together with the list when
    // there are no favourites.
    if (CoreApp.from(context).hasModule("com.briterio.musicplayer"))
        CoreApp.from(context).getWidget(context, "com.briterio.musicplayer", "favorites", mSpotifyWidgetContainer, null);


    container.addView(view);
    return view;
}

@Override
public void onPageSelected() {
    Analytics.getAnalytics().trackArtistsView();
}

@Nullable
@Override
public String getPageAnchor(@NonNull Context context) {
    return "favouriteslist";
}
}
