/*
 * Builds the "feedwidget" view for a host screen. It reads the current Edition from the
 * EditionDataProvider and, only while that edition is in the DURING state and a parent is given,
 * inflates performers_view_feedwidget, attaches it to the parent and returns it. Any other widget
 * name, state or missing edition yields null and adds nothing.
 */
package com.briterio.performers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.provider.DataProviders;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;

public class WidgetFactory implements com.briterio.base.WidgetFactory {
	@Override
	public void init(@NonNull Context context) {

	}

	@Override
	public View build(@NonNull Context context, @Nullable String widgetName, @Nullable final ViewGroup parent, @Nullable Bundle extra) {
		if ("feedwidget".equals(widgetName)) {
			DataProviders dataProviders = DataProviders.from(context);
			EditionDataProvider edp = dataProviders.get(EditionDataProvider.class);
			Edition edition = edp.getEdition();

			if (edition == null) {
				return null;
			}

			if (edition.getCurrentState() == Edition.State.DURING && parent != null) {
				// Inflating with attachToRoot false makes inflate return the overlay itself, not
				// the parent, and leaves the addView below to attach it once.
				View overlay = LayoutInflater.from(context).inflate(R.layout.performers_view_feedwidget, parent, false);

				parent.addView(overlay);

				return overlay;
			}
		}

		return null;
	}
}
