/*
 * Fetches map options for the current festival, edition and child edition, caches them through
 * MapOptionsPreferences, and then sends a local broadcast. onCreate must run before sync, since it
 * builds the service. getMapOptions reads only the cache, so it returns whatever the last stored
 * fetch left. Receivers added with subscribe get ACTION after every sync, whether the fetch
 * succeeded or failed.
 */
package com.briterio.fullmap.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.fullmap.model.api.MapService;
import com.briterio.fullmap.model.pojo.MapOptions;
import com.briterio.fullmap.model.preferences.MapOptionsPreferences;

public class MapOptionsProvider extends DataProvider {

    public static final String ACTION = "com.briterio.fullmap.model.provider.MapOptionsProvider";
    public static final IntentFilter INTENT_FILTER = new IntentFilter(ACTION);

    private MapService mMapService;

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);

        // Until this runs, mMapService is null and sync cannot fetch.
        mMapService = Api.get(getContext()).create(MapService.class);
    }

    @Nullable
    public MapOptions getMapOptions() {
        return MapOptionsPreferences.loadMapOptions(getContext(), Api.getGson());
    }

    public void sync() {
        final String festival = Api.festival(getContext());
        final String edition = Api.edition(getContext());
        final String childEdition = Api.childEdition(getContext());

        try {
            // Blocking network call, so sync has to run off the main thread.
            final MapOptions options = mMapService.getMapOptions(festival, edition, childEdition);
            // A null response removes the cached entry instead of storing one.
            MapOptionsPreferences.storeMapOptions(getContext(), options, Api.getGson());
        } catch (Exception e) {
            // On failure the exception is only logged and the earlier cached value is kept.
            ServiceProvider.get(LoggingService.class).log(this, e);
        }
        // Sent after both outcomes so subscribers can re-read getMapOptions; the intent carries no
        // data.
        final Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public void subscribe(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver) {
        // Pairs with subscribe; each registered receiver should be unregistered with the same
        // instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
}
