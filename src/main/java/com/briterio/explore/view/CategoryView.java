/*
 * A vertical list of one category's pois. setCategory stores the category, and setCollection wraps
 * the cursor collection in a bindable adapter that picks a partner or simple row layout for each
 * poi and hands the category to each PoiView it creates. A tap records the poi in analytics and
 * opens its map page through CoreApp.
 */
package com.briterio.explore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter;
import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.explore.R;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.view.PoiView;

import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;

public class CategoryView extends RecyclerView implements BindableRecycleViewAdapter.ItemClickListener {

    private CursorCollection<Poi> mCollection;
    private LinearLayoutManager mLayoutManager;
    private Category mCategory;
    private BindableRecycleViewAdapter<Poi> mBindableAdapter;

    public CategoryView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public CategoryView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(mLayoutManager);

        setItemAnimator(new SlideInDownAnimator());
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public void setCategory(@NonNull Category category) {
        // Read in onCreateView when rows are created, not when it is set, so it should be set
        // before rows are laid out; rows that already exist keep the category they were given.
        mCategory = category;
    }

    public void setCollection(@NonNull CursorCollection<Poi> poiCollection) {
        mCollection = poiCollection;

        // Each call builds a fresh adapter and replaces the previous one through setAdapter.
        mBindableAdapter = new BindableRecycleViewAdapter<Poi>(getContext()) {
            @Override
            protected int getLayoutIdForViewType(int viewType) {
                switch (viewType) {
                    // Type 1 comes from getItemViewType below; every other type falls back to the
                    // simple layout.
                    case 1: return R.layout.explore_view_poi_partner;
                }
                return R.layout.explore_view_poi_simple;
            }

            @Override
            public int getItemViewType(int position) {
                // For example, a poi with two back_ground_image entries gets type 1, while a poi
                // with a null or empty list, or a null poi, gets 0.
                Poi poi = getItem(position);

                // Pois with a background image use the partner layout
                return poi != null && poi.back_ground_image != null && poi.back_ground_image.size() != 0 ? 1 : 0;
            }

            @NonNull
            @Override
            protected View onCreateView(int viewType, @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View view = super.onCreateView(viewType, inflater, parent);
                if(view instanceof PoiView){
                    ((PoiView) view).setCategory(mCategory);
                }
                return view;
            }
        };
        mBindableAdapter.setCollection(mCollection);
        mBindableAdapter.setItemClickListener(this);
        setAdapter(mBindableAdapter);
    }


    @Nullable
    public CursorCollection<Poi> getCollection() {
        return mCollection;
    }

    @Override
    public void onItemClicked(@NonNull Object view, int position) {
        // Clicks whose source is not an Android View are ignored.
        if (!(view instanceof View)) return;

        // The position indexes mCollection directly, which matches the adapter because it was
        // given the same collection.
        Poi poi = mCollection.getItem(position);
        if(poi != null) {
            Analytics.getAnalytics().trackPoiSelected(poi.name, poi.getId());

            CoreApp app = CoreApp.from(getContext());
            // Navigation goes by URI: a poi with id 42 opens the path "dynamicmap/poi/42" with no
            // options Bundle.
            app.open(getContext(), app.getUriBuilder().setPath("dynamicmap/poi/" + poi.id).build(), null);
        }
    }
}
