/*
 * Builds named widgets for the host app. init does nothing, and build only handles "favoritepois";
 * any other name, including null, returns null.
 */
package com.briterio.explore;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WidgetFactory implements com.briterio.base.WidgetFactory {

    @Override
    public void init(@NonNull Context context) {

    }

    @Override
    public View build(@NonNull Context context, @Nullable String name, @Nullable ViewGroup parent, @Nullable Bundle options) {
        if ("favoritepois".equals(name)) {
            // Inflating with attachToRoot false returns the inflated view itself rather than the
            // parent, and the addView below still attaches it when a parent is given.
            View view = LayoutInflater.from(context).inflate(R.layout.explore_view_favorites, parent, false);
            if(parent != null){
                parent.addView(view);
            }
            return view;
        }

        return null;
    }
}
