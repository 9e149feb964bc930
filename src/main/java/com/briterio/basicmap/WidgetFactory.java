/*
 * Builds the view for a requested widget: only the "content_view" widget, and only when the
 * context is a CoreActivity and the map is not marked unpublished, gets a StaticMapFragment with
 * its toolbar hidden, placed into the given parent container. Every other case returns null.
 */
package com.briterio.basicmap;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreActivity;
import com.briterio.basicmap.view.StaticMapFragment;
import com.briterio.fullmap.model.provider.MapOptionsProvider;

public class WidgetFactory implements com.briterio.base.WidgetFactory {
    @Override
    public void init(@NonNull Context context) {}

    @Nullable
    @Override
    public View build(@NonNull Context context, @Nullable String widgetId, @Nullable ViewGroup parent, @Nullable Bundle data) {

        // The provider may be absent, so a null here is handled by the published check below
        // instead of being dereferenced.
        MapOptionsProvider mapOptionsProvider = DataProviders.from(context).get(MapOptionsProvider.class);

        // The map is shown unless its options exist and are unpublished
        boolean mapPublished = mapOptionsProvider == null
                || mapOptionsProvider.getMapOptions() == null
                || mapOptionsProvider.getMapOptions().published;


        if(mapPublished) {

            if ("content_view".equals(widgetId) && context instanceof CoreActivity) {

                CoreActivity activity = (CoreActivity) context;

                Bundle mapArgs = new Bundle();
                mapArgs.putBoolean(StaticMapFragment.KEY_SHOW_TOOLBAR, false);

                StaticMapFragment fragment = new StaticMapFragment();
                fragment.setArguments(mapArgs);


                // replace swaps out whatever fragment already sits in the parent's container id;
                // commit is queued, so the fragment's view appears only after this method has
                // returned the parent.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(parent.getId(), fragment)
                        .commit();

                return parent;
            }
        }



        return null;
    }


}
