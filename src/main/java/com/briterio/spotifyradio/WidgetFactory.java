/*
 * Builds the radio screen view when asked for the name "radiowidget" and returns null for any
 * other name, including null. The init method does nothing.
 */
package com.briterio.spotifyradio;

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
    public View build(@NonNull Context context, @Nullable String name, @Nullable ViewGroup parent, @Nullable Bundle config) {

        if ("radiowidget".equals(name)){
            // The parent is used only for layout parameters; the caller attaches the view.
            return LayoutInflater.from(context).inflate(R.layout.radio_activity_radio, parent, false);
        }
        else{
            return null;
        }
    }
}
