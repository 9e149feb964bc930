/*
 * Lists favorite pois grouped under category headers. setCollection regroups consecutive pois by
 * category into sections, builds a new grouped adapter over them and reports its item count to the
 * EventListener. Favorites are loaded from FavoritesDataProvider at construction and reloaded when
 * the view turns visible after being flagged hidden. Tapping a poi opens its map page and sets
 * mDontFlagAsHidden, so the next visibility change clears the flag instead and a later return to
 * visible does not reload.
 */
package com.briterio.explore.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.IObservableCollection;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.explore.R;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.model.provider.PoiDataProvider;
import com.briterio.pois.view.AbstractPoiView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FavoritePoisView extends RecyclerView implements BindableGroupedRecycleViewAdapter.ItemClickListener {

    private LinearLayoutManager mLayoutManager;
    private PoiDataProvider mPoiDataProvider;
    private BindableGroupedRecycleViewAdapter<CategorySection> mAdapter;
    /**
     * Set by onVisibilityChanged; while it is true, the next change to VISIBLE reloads the
     * favorites.
     */
    private boolean mHidden = false;
    /**
     * One-shot flag set by a poi tap; it makes the next visibility change clear mHidden instead of
     * setting it.
     */
    private boolean mDontFlagAsHidden = false;

    public FavoritePoisView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FavoritePoisView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Notified with the adapter's item count after each setCollection and each visibility change.
     * It is still null while init runs, so the first load reports to no one.
     */
    private EventListener mListener;
    public void setEventListener(@Nullable EventListener listener) {
        mListener = listener;
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        mLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(mLayoutManager);

        // Fetched before the setCollection call below, which uses it to look up categories.
        mPoiDataProvider = DataProviders.from(getContext()).get(PoiDataProvider.class);
        setCollection(DataProviders.from(getContext()).get(FavoritesDataProvider.class).getFavoritePois());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any other change, including VISIBLE while mHidden is false, falls to the else branch and
        // flags the view hidden unless a tap set mDontFlagAsHidden.
        if (visibility == VISIBLE && mHidden){
            // Reload the favorites when shown again after being hidden
            mHidden = false;
            mDontFlagAsHidden = false;
            setCollection(DataProviders.from(getContext()).get(FavoritesDataProvider.class).getFavoritePois());
        } else {
            if (!mDontFlagAsHidden) {
                mHidden = true;
            } else {
                mDontFlagAsHidden = false;
                mHidden = false;
            }
        }

        if (mListener != null) {
            mListener.onAdapterCountChanged(mAdapter.getItemCount());
        }
    }

    public void setCollection(@NonNull IObservableCollection<Poi> poiCollection) {


        // The section header layout is passed in here; getItemViewType returns HEADER_VIEW_TYPE
        // for any row that is not a Poi.
        mAdapter = new BindableGroupedRecycleViewAdapter<CategorySection>(getContext(), R.layout.explore_view_poi_sectionheader) {

            @Override
            protected int getLayoutIdForViewType(int viewType) {
                switch (viewType) {
                    // Type 2 comes from getItemViewType below; any other type maps to the simple
                    // layout.
                    case 2: return R.layout.explore_view_poi_partner;
                }
                return R.layout.explore_view_poi_simple;
            }

            @Override
            public int getItemViewType(int position) {
                Object item = getChildItem(position);

                if (item instanceof Poi) {
                    // Pois with a background image use the partner layout
                    Poi poi = (Poi) item;
                    // For example, a poi with a non-empty back_ground_image list gets 2, and one
                    // with a null or empty list gets 1.
                    return poi != null && poi.back_ground_image != null && poi.back_ground_image.size() != 0 ? 2 : 1;
                }
                return BindableGroupedRecycleViewAdapter.HEADER_VIEW_TYPE;
            }
        };
        mAdapter.setItemClickListener(this);

        // Group consecutive pois of the same category into sections
        ArrayListObservable<CategorySection> sections = new ArrayListObservable<>(new Vector<CategorySection>());
        List<Poi> categoryPois = new ArrayList<>();
        Category lastCategory = null;
        for(int i = 0, n = poiCollection.size(); i < n; ++i) {
            Poi poi = poiCollection.getItem(i);
            // Pois that come before the first categorized one have no section yet. They stay in
            // categoryPois, are carried into the copied list and appear under the first category
            // found.
            if(lastCategory == null && !TextUtils.isEmpty(poi.category_id)) {
                lastCategory = mPoiDataProvider.findCategoryById(poi.category_id);
                categoryPois = new ArrayList<>(categoryPois);
            }

            // A change of category_id closes the current section. For example, categories A, A, B,
            // A give sections A(2), B(1), A(1), because only consecutive pois are merged.
            if(lastCategory != null && !TextUtils.equals(poi.category_id, lastCategory.getId())) {
                sections.add(new CategorySection(lastCategory, new ArrayListObservable<>(categoryPois)));
                lastCategory = mPoiDataProvider.findCategoryById(poi.category_id);
                categoryPois = new ArrayList<>();
            }

            categoryPois.add(poi);
        }

        // Adds the last open section; if no poi produced a category, no section is added and the
        // adapter gets an empty list.
        if(lastCategory != null) {
            sections.add(new CategorySection(lastCategory, new ArrayListObservable<>(categoryPois)));
        }

        mAdapter.setCollection(sections);
        setAdapter(mAdapter);
        if (mListener != null) {
            mListener.onAdapterCountChanged(mAdapter.getItemCount());
        }
    }

    @Override
    public void onItemClicked(@NonNull View view, int position) {
        // Views that are not AbstractPoiView are ignored, because the poi is read from the view's
        // model rather than looked up by position.
        if (!(view instanceof AbstractPoiView)) return;
        Poi poi =  ((AbstractPoiView)view).getModel();

        mDontFlagAsHidden = true;
        mHidden = false;
        CoreApp app = CoreApp.from(getContext());
        app.open(getContext(), app.getUriBuilder().setPath("dynamicmap/poi/" + poi.id).build(), null);
    }

    public interface EventListener {
        void onAdapterCountChanged(int size);
    }
}
