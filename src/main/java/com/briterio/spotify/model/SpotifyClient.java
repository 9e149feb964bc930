/*
 * Process-wide entry point for Spotify login state. from creates a single instance bound to the
 * application context, holding the client id and a SpotifyAuthenticator. notifyLoginStateChanged
 * broadcasts ACTION to receivers added through subscribe and saves the logged-in flag. It then
 * does work on a background thread: when logged in, it matches followed Spotify artists to local
 * artists to add recommendations, and in every case it refreshes the card list.
 */
package com.briterio.spotify.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterio.base.CoreApp;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.spotify.R;
import com.briterio.spotify.model.api.SpotifyAuthenticator;
import com.briterio.spotify.model.playlists.SpotifyApiManager;
import com.briterio.user.model.provider.RecommendationsProvider;

import java.util.ArrayList;
import java.util.List;

public class SpotifyClient
{
    private static SpotifyClient sSpotifyClient;
    private static final IntentFilter INTENT_FILTER = new IntentFilter(SpotifyClient.class.getName());

    /**
     * The first call creates the instance. Later calls return it and ignore their context
     * argument.
     */
    public static SpotifyClient from(@NonNull Context context)
    {
        if (sSpotifyClient == null)
        {
            // The application context is kept instead of the caller's context, so the singleton
            // outlives any single screen.
            sSpotifyClient = new SpotifyClient(context.getApplicationContext());
        }

        return sSpotifyClient;
    }

    private Context mContext;
    private String mClientId;
    private SpotifyAuthenticator mSpotifyAuthenticator;
    public static final String ACTION = SpotifyClient.class.getName();

    private SpotifyClient(@NonNull Context context)
    {
        mContext = context;
        String festival =  Api.festival(context);
        mClientId = context.getString(R.string.spotifyClientId);
        // The login redirect is the app's URL scheme followed by "spotifylogin", so the callback
        // comes back into this app.
        mSpotifyAuthenticator = SpotifyAuthenticator.from(context, festival, mClientId, CoreApp.from(context).getUrlScheme() + "spotifylogin");
    }

    public String getClientId()
    {
        return mClientId;
    }

    @NonNull
    public SpotifyAuthenticator getAuthenticator()
    {
        return mSpotifyAuthenticator;
    }

    public void notifyLoginStateChanged()
    {
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // The preference is written from the authenticator's current state, not from the
        // broadcast.
        UserPreferences.setSpotifyLoggedIn(mContext, mSpotifyAuthenticator.isAuthenticated());
        // The recommendation and card updates run in doInBackground, off the main thread, after
        // the broadcast and preference write.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Recommendations are only created while logged in, but the card list below is
                // refreshed either way, so logging out also updates the cards.
                if (mSpotifyAuthenticator.isAuthenticated())
                {
                    // create recommendations
                    createRecommendationCards();
                }

                // Update card list
                DataProviders.from(mContext).get(CardDataProvider.class).updateCardslist();

                return null;
            }
        }.execute();


    }

    /**
     * Only artists with a non-empty Spotify id that the user follows are kept. For example, if the
     * user follows "a" and "b" and local artist 7 has id "b", the list passed on is [7].
     */
    private void createRecommendationCards()
    {
        List<String> followedArtists = DataProviders.from(mContext).get(SpotifyApiManager.class).fetchFollowedArtists();
        List<Integer> artistIds = new ArrayList<>();
        for (Artist artist : DataProviders.from(mContext).get(ArtistDataProvider.class).getAll())
        {
            if (!TextUtils.isEmpty(artist.links.spotifyArtistId) && followedArtists.contains(artist.links.spotifyArtistId))
            {
                artistIds.add(artist.id);
            }
        }

        // The ids are recorded under the "spotify_recommended" tag. An empty list is still passed
        // on when nothing matches.
        DataProviders.from(mContext).get(RecommendationsProvider.class).addArtistIds(artistIds, "spotify_recommended");
    }

    /**
     * Receivers get the ACTION broadcast sent by notifyLoginStateChanged.
     */
    public void subscribe(@NonNull BroadcastReceiver receiver)
    {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver receiver)
    {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }
}
