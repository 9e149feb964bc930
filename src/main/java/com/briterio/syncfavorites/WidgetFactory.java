/*
 * Implements the widget factory with no widgets. The init method does nothing, and build returns
 * null for every name and config.
 */
package com.briterio.syncfavorites;

import android.content.Context;
import android.os.Bundle;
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

        return null;
    }
}
