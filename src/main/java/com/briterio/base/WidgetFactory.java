/*
 * Interface for the per-module widget factory that CoreApp finds by reflection as
 * "<moduleId>.WidgetFactory". CoreApp calls init from onCreate for each enabled module and calls
 * build with one of the name constants below. build may return null.
 */
package com.briterio.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface WidgetFactory {

    String MUSIC_POPUP = "musicpopup";
    String MUSIC_MORE_DIALOG = "musicmoredialog";

    String FAVORITES_MUSIC_WIDGET = "favorites";
    String RADIO_MUSIC_WIDGET = "radiowidget";
    String ARTIST_MUSIC_WIDGET = "artistwidget";
    String FEED_WIDGET = "feedwidget";
    String MAP_EXT_WIDGET = "map_extensions";
    String FAVORITEPOISWIDGET = "favoritepois";

    String FEATURETOGGLE = "featuretoggle";

    String CONTENT_VIEW = "content_view";
    String ARTIST_RECOMMENDATION_WIDGET = "artistrecommendationwidget";

    String FRIENDFINDER_WIDGET = "friendfinder_widget";
    String PROFILE_TICKETS_WIDGET = "profile_tickets_widget";

    @Nullable View build(@NonNull Context context, @Nullable String name, @Nullable ViewGroup root, @Nullable Bundle args);

    void init(@NonNull Context context);
}
