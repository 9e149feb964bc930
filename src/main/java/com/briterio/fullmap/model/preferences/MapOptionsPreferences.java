/*
 * Caches one MapOptions as JSON in a private SharedPreferences file, keyed per selected database
 * so each database keeps its own entry. Storing null deletes the entry, and loading returns null
 * when nothing is stored.
 */
package com.briterio.fullmap.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.fullmap.model.pojo.MapOptions;
import com.google.gson.Gson;

public class MapOptionsPreferences {

    private static final String PREF_FILE = "Fullmap";
    private static final String PREF_KEY_OPTIONS = "mapoptions";

    private static String getPrefKeyOptions() {
        // The key is the fixed prefix with the selected database appended, so after a database
        // switch the earlier entry is left in place but no longer read.
        return PREF_KEY_OPTIONS + DatabaseStorage.getSelectedDatabase();
    }

    public static void storeMapOptions(@NonNull Context context, @Nullable MapOptions options, @NonNull Gson gson) {
        if(options == null) {
            // commit() writes synchronously before returning.
            getPrefs(context).edit().remove(getPrefKeyOptions()).commit();
            return;
        }
        getPrefs(context).edit().putString(getPrefKeyOptions(), gson.toJson(options)).commit();
    }

    public static MapOptions loadMapOptions(@NonNull Context context, @NonNull Gson gson) {
        final String json = getPrefs(context).getString(getPrefKeyOptions(), null);
        if (json == null) {
            return null;
        }
        // The stored JSON is turned back into a MapOptions through the same Gson that wrote it.
        return gson.fromJson(json, MapOptions.class);
    }

    @NonNull
    private static SharedPreferences getPrefs(@NonNull Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}
