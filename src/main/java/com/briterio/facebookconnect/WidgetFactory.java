/*
 * Builds widget views from a string key. "featuretoggle" inflates a plain button layout, and
 * "artistrecommendationwidget" inflates a FriendsWhoLikeThisLayout set up with an artist id from
 * the data bundle. Each view is inflated without being attached, then added to the container only
 * when one is given.
 */
package com.briterio.facebookconnect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.facebookconnect.view.widget.FriendsWhoLikeThisLayout;

/**
 * The default implementation of the WidgetFactory interface
 */
public class WidgetFactory implements com.briterio.base.WidgetFactory {

    @Override
    public void init(@NonNull Context context) {

    }

    @Override
    public View build(@NonNull Context context, @Nullable String uri, @Nullable ViewGroup container, @Nullable Bundle data) {
        View view = null;
        if ("featuretoggle".equals(uri)) {
            view = LayoutInflater.from(context).inflate(R.layout.fbconnect_btn_featuretoggle, container, false);
            if (container != null) {
                container.addView(view);
            }
        } else if ("artistrecommendationwidget".equals(uri)) {
            FriendsWhoLikeThisLayout layout = (FriendsWhoLikeThisLayout) LayoutInflater.from(context).inflate(R.layout.fbconnect_widget_artist, container, false);
            if (data != null) {
                // A bundle without "artistId" gives "-1", and a null bundle skips setArtistId
                // entirely.
                layout.setArtistId(data.getString("artistId", "-1"));
            }
            if (container != null) {
                container.addView(layout);
            }
            view = layout;
        }
        // Null for any other key, including a null uri.
        return view;
    }
}
