/*
 * Keeps the user's favorite performance and POI ids as string sets in one SharedPreferences file
 * per edition, caches them in memory, and resolves them into performance, POI and artist
 * collections through the repositories. Most public methods first call loadForCurrentEdition,
 * which reloads both sets whenever the child edition differs from the one they were loaded for. A
 * write updates the cached set, sends a local broadcast on the artist or POI action, and then
 * persists that set under the current edition. Listeners receive those broadcasts through the
 * subscribe and unsubscribe method pairs.
 */
package com.briterio.performers.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.repository.ArtistRepository;
import com.briterio.performers.model.database.repository.PerformanceRepository;
import com.briterio.pois.model.database.entity.Poi;
import com.briterio.pois.model.database.repository.PoiRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This provider manages the Favorites. Performances and Pois are saved in SharedPreferences.
 */
public class FavoritesDataProvider extends DBDataProvider {

    public static final String ACTION_SYNC_FAVORITES = "com.briterio.core.syncfavorites";

    public static final String ACTION_ARTISTS = FavoritesDataProvider.class.getName() + ".artist";
    public static final String ACTION_POIS = FavoritesDataProvider.class.getName() + ".poi";
    public static final IntentFilter INTENT_FILTER_ARTISTS = new IntentFilter(ACTION_ARTISTS);
    public static final IntentFilter INTENT_FILTER_POIS = new IntentFilter(ACTION_POIS);
    private static final String KEY_PERFORMANCES = "performances";
    private static final String KEY_POIS = "pois";
    /**
     * Ids are kept as decimal strings, matching how they are stored. Both sets and mEdition stay
     * null until loadForCurrentEdition first runs, and all three are replaced together whenever
     * the edition changes.
     */
    private Set<String> mFavoritePerformances;
    private Set<String> mFavoritePois;
    private String mEdition;

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);

        loadForCurrentEdition();
    }

    private void loadForCurrentEdition() {
        String edition = Api.childEdition(getContext());
        // The sets are reloaded when nothing is cached yet or the edition has changed, for example
        // from "a" to "b". Otherwise the cached sets are reused, and so is any change made to them
        // in memory. TextUtils.equals treats two nulls as equal, so a null edition only reloads on
        // the first call.
        if (mFavoritePerformances == null || mFavoritePois == null || !TextUtils.equals(edition, mEdition)) {
            mEdition = edition;
            mFavoritePerformances = getPrefs(edition).getStringSet(KEY_PERFORMANCES, new HashSet<String>());
            mFavoritePois = getPrefs(edition).getStringSet(KEY_POIS, new HashSet<String>());
        }
    }

    @NonNull
    private ArtistRepository getArtistRepository() {
        return (ArtistRepository) this.getRepository(Artist.class);
    }

    @NonNull
    private PerformanceRepository getPerformanceRepository() {
        return (PerformanceRepository) this.getRepository(Performance.class);
    }

    @NonNull
    private PoiRepository getPoiRepository() {
        return (PoiRepository) this.getRepository(Poi.class);
    }

    /**
     * Tells if the Performance is marked as a favorite of the user.
     */
    public boolean isFavorited(int performanceId) {
        loadForCurrentEdition();
        return mFavoritePerformances.contains(String.valueOf(performanceId));
    }

    /**
     * Tells if the Poi is marked as a favorite of the user.
     */
    public boolean isFavoritedPoi(int poiId) {
        loadForCurrentEdition();
        return mFavoritePois.contains(String.valueOf(poiId));
    }

    /**
     * Marks a Performance as a favorite of the user.
     */
    public boolean setFavorited(int performanceId, boolean favorited) {
        loadForCurrentEdition();
        if (favorited) {
            mFavoritePerformances.add(String.valueOf(performanceId));
        }
        else {
            mFavoritePerformances.remove(String.valueOf(performanceId));
        }

        // Listeners that query this provider read the in-memory set, which already holds the
        // change when the broadcast is sent.
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(new Intent(FavoritesDataProvider.ACTION_ARTISTS));

        // The key is removed in its own commit before the put. This lets the put register as a
        // change even though the set may be the very object loaded from these preferences and then
        // changed in place.
        getPrefs(Api.childEdition(getContext())).edit().remove(KEY_PERFORMANCES).apply();
        getPrefs(Api.childEdition(getContext())).edit().putStringSet(KEY_PERFORMANCES, mFavoritePerformances).apply();

        // The return value is the requested state, not whether the set changed. Adding an id that
        // is already present, or removing one that is absent, still broadcasts and saves.
        return favorited;
    }

    /**
     * Tells if at least one of the performance of an artist is marked as a favorite of the user.
     */
    public boolean isFavoritedArtist(int artistId) {

        // The result is true as soon as any of the artist's performances is a favorite. An artist
        // with no performances gives false, and each isFavorited call repeats the edition check.
        Cursor performancesCursor = getPerformanceRepository().cursorFindPerformancesByArtistId(new String[]{String.valueOf(artistId)});
        Vector<Performance> performances = getPerformanceRepository().getObjectListFromCursor(performancesCursor);

        for (Performance performance : performances) {
            if (this.isFavorited(performance.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Marks as favorite or not all the performances of an artist.
     */
    public boolean setFavoritedArtist(int artistId, boolean favorited) {

        Cursor performancesCursor = getPerformanceRepository().cursorFindPerformancesByArtistId(new String[]{String.valueOf(artistId)});
        Vector<Performance> performances = getPerformanceRepository().getObjectListFromCursor(performancesCursor);

        // Each performance triggers its own broadcast and save. When the artist has no
        // performances, nothing is sent or written, yet the requested state is still returned.
        for (Performance performance : performances) {
            this.setFavorited(performance.id, favorited);
        }

        return favorited;
    }

    /**
     * Marks a Poi as a favorite of the user.
     */
    public boolean setFavoritedPoi(int poiId, boolean favorited) {
        loadForCurrentEdition();
        if (favorited) {
            mFavoritePois.add(String.valueOf(poiId));
        }
        else {
            mFavoritePois.remove(String.valueOf(poiId));
        }

        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(new Intent(FavoritesDataProvider.ACTION_POIS));

        getPrefs(Api.childEdition(getContext())).edit().remove(KEY_POIS).apply();
        getPrefs(Api.childEdition(getContext())).edit().putStringSet(KEY_POIS, mFavoritePois).apply();

        return favorited;
    }

    @NonNull
    public Set<String> getFavorites() {
        loadForCurrentEdition();
        // This returns the cached set itself, so later setFavorited or clearFavorites calls show
        // through it until the edition changes.
        return mFavoritePerformances;
    }

    /**
     * Gets the user favorites for a specific edition.
     */
    @NonNull
    public Set<String> getEditionFavorites(@NonNull String edition) {
        // Reads the stored set for any edition directly, without touching or reloading the cached
        // sets of the current edition.
        SharedPreferences prefs = getPrefs(edition);
        return prefs.getStringSet(KEY_PERFORMANCES, new HashSet<String>());
    }

    /**
     * Gets the performances marked as the user favorites.
     */
    @NonNull
    public CursorCollection<Performance> getFavoritePerformances() {
        loadForCurrentEdition();
        String[] favorites = new String[mFavoritePerformances.size()];
        mFavoritePerformances.toArray(favorites);

        Cursor cursor = getPerformanceRepository().cursorFindPerformancesById(favorites);
        return new CursorCollection<>(getPerformanceRepository(), cursor);
    }

    /**
     * Gets the pois marked as the user favorites.
     */
    @NonNull
    public CursorCollection<Poi> getFavoritePois() {
        loadForCurrentEdition();
        String[] favorites = new String[mFavoritePois.size()];
        mFavoritePois.toArray(favorites);
        return new CursorCollection<>(getPoiRepository(), getPoiRepository().cursorFindBy(favorites));
    }

    /**
     * Gets the artists marked as the user favorites.
     */
    @Nullable
    public CursorCollection<Artist> getFavoriteArtists() {
        loadForCurrentEdition();
        List<String> artistIds = new ArrayList<>();

        String[] favoritePerformanceIds = new String[mFavoritePerformances.size()];
        mFavoritePerformances.toArray(favoritePerformanceIds);
        Cursor cursor = getPerformanceRepository().cursorFindPerformancesById(favoritePerformanceIds);

        // A null performance cursor makes the whole result null, which is why this method is
        // @Nullable.
        if (cursor != null) {
            Vector<Performance> performances = getPerformanceRepository().getObjectListFromCursor(cursor);
            for (Performance performance : performances) {
                // Duplicates are dropped while first-seen order is kept. For example, performances
                // by artists "7", "7" and "9" give ["7", "9"].
                if (!artistIds.contains(performance.artist_id)) {
                    artistIds.add(performance.artist_id);
                }
            }

            String[] favoriteArtistIds = new String[artistIds.size()];
            artistIds.toArray(favoriteArtistIds);

            return new CursorCollection<>(getArtistRepository(), getArtistRepository().cursorFindByArtistId(favoriteArtistIds));
        }
        else {
            return null;
        }
    }

    /**
     * Clears all the user favorites.
     */
    public void clearFavorites() {
        loadForCurrentEdition();
        // Only performance favorites are cleared. POI favorites are kept, and no broadcast is
        // sent.
        mFavoritePerformances.clear();

        getPrefs(Api.childEdition(getContext())).edit().remove(KEY_PERFORMANCES).apply();
    }

    @NonNull
    private SharedPreferences getPrefs(String edition) {
        // File name is "allfavorites-" plus the edition, e.g. "allfavorites-2019" for edition
        // "2019"; without a child edition, the edition itself.
        return getContext().getSharedPreferences("allfavorites-" + (edition != null ? edition : Api.edition(getContext())), Context.MODE_PRIVATE);
    }

    public void subscribeOnArtists(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, INTENT_FILTER_ARTISTS);
    }

    public void unsubscribeFromArtists(@NonNull BroadcastReceiver receiver) {
        // LocalBroadcastManager removes the receiver from every filter it was registered with, so
        // this also ends any POI subscription held by the same receiver.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
    }

    public void subscribeOnPois(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, INTENT_FILTER_POIS);
    }

    public void unsubscribeFromPois(@NonNull BroadcastReceiver receiver) {
        // Likewise, this also drops an artist subscription held by the same receiver.
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
    }

}
