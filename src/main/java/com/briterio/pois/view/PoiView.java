package com.briterio.pois.view;

import androidx.annotation.Nullable;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;

/**
 * {@link Poi} {@link android.view.View} should implement this interface if it can be bound to a Category.
 * Calling {@link #setCategory}, will change the visualization of the POI upon calling {@link #bind}.
 */
public interface PoiView extends IBindableView<Poi> {

    /**
     * @param category A category to change the visualization upon calling {@link #bind},
     */
    void setCategory(@Nullable Category category);

}
