/*
 * Keeps the local poi and category tables in step with the server and serves them to the UI. sync
 * pages through all pois, deleting or saving each one and refreshing its cached marker and overlay
 * images. When that run completes, it starts the category run, which normalizes colors and derives
 * a darker stroke color. Each completed run sends a local broadcast with ACTION that receivers get
 * through subscribe, and the category run also asks the app to update its menu. The read methods
 * wrap repository cursors, close them where they convert to lists, and restore coordinates from
 * their stored JSON.
 */
package com.briterio.pois.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.StorageUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.fullmap.model.provider.MapOptionsProvider;
import com.briterio.pois.model.api.PoiService;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.model.database.repository.CategoryRepository;
import com.briterio.pois.model.database.repository.PoiRepository;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import retrofit.RetrofitError;

public class PoiDataProvider extends DBDataProvider {

    public static final String ACTION = "com.briterio.pois.model.provider.PoiDataProvider";
    public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    //region Members

    private PoiService mPoiService;

    //endregion Members

    //region override

    @Override
    public void onCreate(@NonNull Context context) {
        // onCreate must run before sync or search, since mPoiService is null until here.
        super.onCreate(context);
        mPoiService = Api.get(context).create(PoiService.class);
    }

    @NonNull
    private PoiRepository getPoiRepository() {
        return getRepository(Poi.class);
    }

    @NonNull
    private CategoryRepository getCategoryRepository() {
        return getRepository(Category.class);
    }

    //endregion override

    //region API

    public void sync() {

        // Read once; both the poi run and the chained category run use these same three values.
        final String festival = Api.festival(getContext());
        final String edition = Api.edition(getContext());
        final String childEdition = Api.childEdition(getContext());

        PagedCall pagedCall = new PagedCall<Poi>() {

            @Override
            protected ApiResult<Poi> onCall(int page) {
                // Page 1 sends null so no p parameter goes out, later pages send their number, and
                // each page asks for up to 100 items.
                return mPoiService.getPois(festival, edition, childEdition, 100, page == 1 ? null : page);
            }

            @Override
            protected boolean onReceivedObject(@NonNull final Poi poi, @Nullable final Calendar since) {
                // The item is written to the database before the date check, so it is stored
                // whatever the check returns.
                parsePoi(poi);

                // Test if we are outside of what we are asking for
                String date;
                if (TextUtils.isEmpty(poi.deleted_at)) {
                    date = poi.modified_at;
                } else {
                    date = poi.deleted_at;
                }
                return isDateBeforeModifiedDate(date, since);
            }

            private void parsePoi(@NonNull final Poi poi) {

                // Both cache paths are computed first because deletion and update both use them;
                // either may be null when the external cache is unavailable.
                File markerFile = poi.getCacheFile(PoiDataProvider.this.getContext(), "marker");
                File overlayFile = poi.getCacheFile(PoiDataProvider.this.getContext(), "overlay");

                // A non-empty deleted_at marks a removal: the row and both cached images are
                // deleted. An empty deleted_at counts as a live item, as in the date check above.
                if (!TextUtils.isEmpty(poi.deleted_at)) {
                    // The provider is told the deletion date here and the modified date in the
                    // update branch, so each processed item reports the date the check below uses.
                    announceModificationDate(poi.deleted_at);
                    getPoiRepository().deleteById(poi.getId());

                    if (markerFile != null && markerFile.exists()) {
                        markerFile.delete();
                    }
                    if (overlayFile != null && overlayFile.exists()) {
                        overlayFile.delete();
                    }

                } else {
                    announceModificationDate(poi.modified_at);

                    // Supports null coordinate lists
                    List<LatLng> coordinates = new Vector<>();
                    if (poi.coordinatesList != null) {
                        coordinates.addAll(poi.coordinatesList);
                    }

                    // Stored as JSON because the list has no column; a null list becomes "[]",
                    // which deserializeCoordinates reads back as an empty list.
                    poi.serializedCoordinates = Api.getGson().toJson(coordinates);

                    if (poi.arMarker != null) {
                        poi.serializedArMarker = Api.getGson().toJson(poi.arMarker);
                    }

                    // An image set with no entries leaves any existing cache file in place;
                    // otherwise the old file is removed and the new one downloaded asynchronously,
                    // so it may not exist yet when the row is saved.
                    if (poi.marker_image != null && poi.marker_image.size() != 0) {
                        if (markerFile != null && markerFile.exists()) {
                            markerFile.delete();
                        }
                        StorageUtils.downloadAsync(poi.marker_image.getUrl(-1), markerFile);
                    }

                    if (poi.overlay_image != null && poi.overlay_image.size() != 0) {
                        if (overlayFile != null && overlayFile.exists()) {
                            overlayFile.delete();
                        }
                        StorageUtils.downloadAsync(poi.overlay_image.getUrl(-1), overlayFile);
                    }

                    getPoiRepository().addOrUpdate(poi);
                }
            }

            @Override
            protected void onFailure(int page, RetrofitError error) {
                super.onFailure(page, error);
                // Errors are passed to the base handling first, then logged with this provider as
                // the source.
                ServiceProvider.get(LoggingService.class).log(PoiDataProvider.this, error);
            }

            @Override
            protected void onCompleted() {
                super.onCompleted();
                // Listeners hear about pois before categories are refreshed; a second broadcast
                // follows when the category run completes.
                Intent intent = new Intent(ACTION);
                LocalBroadcastManager.getInstance(PoiDataProvider.this.getContext()).sendBroadcast(intent);

                // Categories sync only after the poi run completes, because this run is created
                // inside the poi run's completion callback.
                PagedCall pagedCall = new PagedCall<Category>() {

                    @Override
                    protected ApiResult<Category> onCall(int page) {
                        return mPoiService.getCategories(festival, edition, childEdition, 100, page == 1 ? null : page);
                    }

                    @Override
                    protected boolean onReceivedObject(@NonNull final Category category, @Nullable final Calendar since) {

                        // The category run follows the same rule as pois: a non-empty deleted_at
                        // removes the row, anything else is saved.
                        if (!TextUtils.isEmpty(category.deleted_at)) {
                            announceModificationDate(category.deleted_at);
                            getCategoryRepository().deleteById(category.getId());
                        } else {
                            announceModificationDate(category.modified_at);

                            // Calculate colors
                            if (!TextUtils.isEmpty(category.color)) {
                                category.color = category.color.trim();

                                // Without the added "#", Color.parseColor would reject a bare hex
                                // code like "ff8800"; a color name such as "red" also becomes
                                // "#red" here and fails to parse.
                                if (!category.color.startsWith("#")) {
                                    category.color = "#" + category.color;
                                }

                                try {
                                    // Parse color
                                    int color = Color.parseColor(category.color);
                                    // Converting to HSV and scaling only V by 0.8 keeps hue and
                                    // saturation, so the stroke is a darker shade of the same
                                    // color, e.g. V 1.0 becomes 0.8.
                                    float[] hsv = new float[3];
                                    Color.colorToHSV(color, hsv);

                                    // Lower brightness
                                    hsv[2] *= 0.8f;

                                    // Masking with 0xFFFFFF drops alpha, so the text always has
                                    // six hex digits, e.g. opaque black 0xFF000000 gives
                                    // "#000000".
                                    category.strokeColor = String.format("#%06X", 0xFFFFFF & Color.HSVToColor(hsv));
                                } catch (Exception e) {
                                    // A color that fails to parse clears both colors, and the
                                    // category is still saved without them.
                                    category.color = null;
                                    category.strokeColor = null;
                                }
                            } else {
                                category.color = null;
                                category.strokeColor = null;
                            }
                            getCategoryRepository().addOrUpdate(category);
                        }

                        String date;
                        if (TextUtils.isEmpty(category.deleted_at)) {
                            date = category.modified_at;
                        } else {
                            date = category.deleted_at;
                        }
                        // As in the poi run, the deletion date is checked for deleted categories
                        // and the modified date otherwise.
                        return isDateBeforeModifiedDate(date, since);
                    }

                    @Override
                    protected void onFailure(int page, RetrofitError error) {
                        super.onFailure(page, error);
                        ServiceProvider.get(LoggingService.class).log(PoiDataProvider.this, error);
                    }

                    @Override
                    protected void onCompleted() {
                        super.onCompleted();
                        Intent intent = new Intent(ACTION);
                        LocalBroadcastManager.getInstance(PoiDataProvider.this.getContext()).sendBroadcast(intent);

                        // Runs after the second broadcast, once both tables are up to date.
                        CoreApp.from(PoiDataProvider.this.getContext()).broadcastMenuUpdate();
                    }

                };
                pagedCall.start(PoiDataProvider.this.getContext(), Category.class, "poicategories");
            }
        };
        pagedCall.start(getContext(), Poi.class, "pois");
    }

    //endregion API

    //region Public

    @Nullable
    public Poi find(@NonNull String id) {
        // A missing row returns null; otherwise coordinates are restored from JSON, but the AR
        // marker is not.
        Poi poi = getPoiRepository().findById(id);
        if (poi == null) {
            return null;
        }

        poi.deserializeCoordinates(Api.getGson());
        return poi;
    }

    @NonNull
    public List<Category> getNonEmptyCategories() {
        // The cursor is read fully into a list and then closed, so callers get no open cursor.
        Cursor cursor = getCategoryRepository().cursorFindNonEmpty();
        List<Category> result = getCategoryRepository().getObjectListFromCursor(cursor);
        cursor.close();
        return result;
    }

    @NonNull
    public List<Category> getAllCategories() {
        Cursor cursor = getCategoryRepository().cursorFindAll();
        List<Category> result = getCategoryRepository().getObjectListFromCursor(cursor);
        cursor.close();
        return result;
    }

    @Nullable
    public Category findCategoryById(@NonNull String id) {
        return getCategoryRepository().findById(id);
    }

    @NonNull
    public CursorCollection<Poi> getByCategory(int categoryId) {
        // The returned collection holds the open cursor, so the caller must close it.
        return new CursorCollection<>(getPoiRepository(), getPoiRepository().cursorFindByCategory(categoryId));
    }

    public void subscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public boolean hasData() {
        getCategoryRepository();
        // Uses the list query, so data exists only when some published poi that is within its
        // dates belongs to a category shown in the list; finally closes the cursor even if
        // getCount throws.
        Cursor cursor = getPoiRepository().cursorFindForList();
        try {
            return cursor.getCount() != 0;
        } finally {
            cursor.close();
        }
    }

    @NonNull
    public List<Poi> getPoisForMap() {

        // Do not directly use CursorCollection as we need to preprocess pois
        // Presize the list to the number of POIs in the cursor
        CursorCollection<Poi> cursor = new CursorCollection<>(getPoiRepository(), getPoiRepository().cursorFindForMap());
        List<Poi> poiList = new Vector<>(cursor.size());

        for (int i = 0, len = cursor.size(); i < len; i++) {
            Poi poi = cursor.getItem(i);

            // Rows the collection can't turn into a Poi are skipped.
            if (poi == null) {
                continue;
            }

            poi.deserializeCoordinates(Api.getGson());

            // Pois without coordinates or without category_id are left out, so each returned poi
            // has a shape to draw and a category to style it; order stays zIndex descending from
            // the query.
            if (poi.coordinatesList == null || poi.coordinatesList.size() <= 0) {
                continue;
            }

            if (!TextUtils.isEmpty(poi.category_id)) {
                poiList.add(poi);
            }

        }

        // The collection is closed here because the pois were copied into poiList.
        cursor.close();
        return poiList;
    }

    @NonNull
    public CursorCollection<Poi> search(@NonNull String text) {
        MapOptionsProvider mapOptionsProvider = DataProviders.from(getContext()).get(MapOptionsProvider.class);

        // Search runs when there is no map-options provider, no options, or the options are
        // published; otherwise the method falls through to the empty result.
        if (mapOptionsProvider == null || mapOptionsProvider.getMapOptions() == null || mapOptionsProvider.getMapOptions().published) {
            try {
                return new CursorCollection<>(getPoiRepository(), getPoiRepository().cursorSearch(text));
            } catch (SQLiteException ex) {
                ServiceProvider.get(CrashLoggingService.class).logException(ex);
            }
        }

        // Reached when search is off or the query threw a SQLiteException, which is first sent to
        // crash logging; the collection wraps a null cursor.
        return new CursorCollection<>(getPoiRepository(), null);
    }

    public void deleteAll() {
        // Pois are cleared before categories, and no broadcast is sent for the change.
        getPoiRepository().deleteAll();
        getCategoryRepository().deleteAll();
    }

    //endregion Public
}
