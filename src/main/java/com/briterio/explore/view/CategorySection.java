/*
 * A grouped-list section that pairs one Category header with the observable collection of Poi rows
 * under it; FavoritePoisView builds one for each run of consecutive pois sharing a category.
 */
package com.briterio.explore.view;

import androidx.annotation.NonNull;

import co.selrania.android.collections.bindable.adapters.grouped.Group;
import co.selrania.android.collections.collections.observable.IObservableCollection;

import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;

public class CategorySection extends Group<Category, IObservableCollection<Poi>> {

    public CategorySection(@NonNull Category header, @NonNull IObservableCollection<Poi> items) {
        super(header, items);
    }

}
