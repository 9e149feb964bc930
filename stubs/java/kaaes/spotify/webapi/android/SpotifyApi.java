// Stand-in for kaaes.spotify.webapi.android.SpotifyApi (com.github.kaaes:spotify-web-api-android,
// not served here). Like the library, a Retrofit 1 client that sends the access token as a Bearer
// header; its endpoint is the app's setting spotify_web_api_url (the library had Spotify's host as
// a constant), which points at the stand-in server on this machine.
package kaaes.spotify.webapi.android;

import android.app.ActivityThread;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class SpotifyApi {

    private String mAccessToken;
    private final SpotifyService mSpotifyService;

    public SpotifyApi() {
        mSpotifyService = new RestAdapter.Builder()
                .setEndpoint(ActivityThread.currentApplication().getString(com.briterio.R.string.spotify_web_api_url))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        if (mAccessToken != null) {
                            request.addHeader("Authorization", "Bearer " + mAccessToken);
                        }
                    }
                })
                .build()
                .create(SpotifyService.class);
    }

    public SpotifyApi setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        return this;
    }

    public SpotifyService getService() {
        return mSpotifyService;
    }
}
