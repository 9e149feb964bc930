/*
 * Keeps an ordered list of recommended artist ids in private SharedPreferences as one JSON array
 * string, each entry holding an id, a source and an optional related title. A separate string set
 * holds the ids the user dismissed. Every read parses the stored string afresh, and every change
 * rewrites the whole array. The public methods are synchronized, so the read-modify-write steps of
 * one instance do not interleave. Every add checks the dismissed set, which is what makes remove
 * permanent.
 */
package com.briterio.user.model.provider;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.briterio.base.model.provider.DataProvider;

/**
 * Artists recommended to the user, each with the source that recommended it ("facebook",
 * "spotify_recommended", "spotify_suggestions") and, for suggestions, the title of the artist it
 * relates to. Kept in SharedPreferences; an artist the user dismissed is not recommended again.
 */
public class RecommendationsProvider extends DataProvider
{
    private static final String PREFS = "recommendations";
    private static final String KEY_ARTISTS = "artists";
    private static final String KEY_REMOVED = "removed";

    @NonNull
    private SharedPreferences getPrefs()
    {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The recommended artists in the order they were added: first = artist id, second = source,
     * third = related title or null.
     */
    @NonNull
    public synchronized List<Triplet<String, String, String>> getArtistIds()
    {
        List<Triplet<String, String, String>> result = new ArrayList<>();
        JSONArray artists = readArtists();
        for (int i = 0; i < artists.length(); i++)
        {
            JSONObject item = artists.optJSONObject(i);
            if (item != null)
            {
                // Entries that are not JSON objects are skipped. A missing id or source reads as
                // an empty string, and a missing or JSON null title becomes Java null.
                result.add(new Triplet<>(item.optString("id"), item.optString("source"), item.isNull("title") ? null : item.optString("title")));
            }
        }
        return result;
    }

    public void addArtistIds(@NonNull List<Integer> artistIds, @NonNull String source)
    {
        addArtistIds(artistIds, source, null);
    }

    /**
     * Adds the artists under the given source; an artist already recommended takes the new source
     * and title, one the user dismissed is left out.
     */
    public synchronized void addArtistIds(@NonNull List<Integer> artistIds, @NonNull String source, @Nullable String relatedTitle)
    {
        Set<String> removed = getPrefs().getStringSet(KEY_REMOVED, new HashSet<String>());
        JSONArray artists = readArtists();
        for (Integer artistId : artistIds)
        {
            if (artistId == null || removed.contains(String.valueOf(artistId)))
                continue;

            String id = String.valueOf(artistId);

            // Dropping the id before appending moves a re-added artist to the end with the new
            // source and title, and keeps ids unique: stored [5, 7] plus 5 gives [7, 5].
            // Duplicates within the input collapse the same way.
            artists = without(artists, id);
            try
            {
                artists.put(new JSONObject().put("id", id).put("source", source).put("title", relatedTitle == null ? JSONObject.NULL : relatedTitle));
            }
            catch (JSONException ignored)
            {
            }
        }
        // There is one write after the loop, made even when every id was skipped. apply updates
        // memory at once and stores to disk asynchronously.
        getPrefs().edit().putString(KEY_ARTISTS, artists.toString()).apply();
    }

    /**
     * Drops the artist from the recommendations for good.
     */
    public synchronized void remove(int artistId)
    {
        String id = String.valueOf(artistId);
        // A fresh copy is needed because the set returned by getStringSet must not be modified. An
        // id that was never recommended is still recorded, so any later add refuses it.
        Set<String> removed = new HashSet<>(getPrefs().getStringSet(KEY_REMOVED, new HashSet<String>()));
        removed.add(id);
        // Both keys change in one edit, so they are stored together.
        getPrefs().edit()
                  .putString(KEY_ARTISTS, without(readArtists(), id).toString())
                  .putStringSet(KEY_REMOVED, removed)
                  .apply();
    }

    @NonNull
    private JSONArray readArtists()
    {
        try
        {
            // A missing key reads as an empty array. Unparsable text is also treated as empty, so
            // the next write replaces it.
            return new JSONArray(getPrefs().getString(KEY_ARTISTS, "[]"));
        }
        catch (JSONException e)
        {
            return new JSONArray();
        }
    }

    @NonNull
    private static JSONArray without(@NonNull JSONArray artists, @NonNull String id)
    {
        JSONArray result = new JSONArray();
        for (int i = 0; i < artists.length(); i++)
        {
            JSONObject item = artists.optJSONObject(i);
            if (item != null && !id.equals(item.optString("id")))
            {
                result.put(item);
            }
        }
        return result;
    }
}
