// Stand-in for kaaes.spotify.webapi.android.SpotifyService (not served here): the Spotify Web API
// calls the app makes, with the library's paths.
package kaaes.spotify.webapi.android;

import java.util.Map;

import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistFollowPrivacy;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.Result;
import kaaes.spotify.webapi.android.models.SnapshotId;
import kaaes.spotify.webapi.android.models.UserPrivate;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Unlike the library's interface, which declares many more calls and also gives most of them a
 * variant that takes a Retrofit Callback and runs asynchronously, only these blocking calls exist
 * here.
 */
public interface SpotifyService {

    String OFFSET = "offset";

    @GET("/me")
    UserPrivate getMe();

    @GET("/me/following?type=artist")
    ArtistsCursorPager getFollowedArtists();

    @GET("/me/following?type=artist")
    ArtistsCursorPager getFollowedArtists(@QueryMap Map<String, Object> options);

    @GET("/me/playlists")
    Pager<PlaylistSimple> getMyPlaylists(@QueryMap Map<String, Object> options);

    @PUT("/users/{owner_id}/playlists/{playlist_id}/followers")
    Result followPlaylist(@Path("owner_id") String userId, @Path("playlist_id") String playlistId, @Body PlaylistFollowPrivacy playlistFollowPrivacy);

    @POST("/users/{user_id}/playlists")
    Playlist createPlaylist(@Path("user_id") String userId, @Body Map<String, Object> options);

    @POST("/users/{user_id}/playlists/{playlist_id}/tracks")
    SnapshotId addTracksToPlaylist(@Path("user_id") String userId, @Path("playlist_id") String playlistId, @QueryMap Map<String, Object> queryParameters, @Body Map<String, Object> body);

    @PUT("/users/{user_id}/playlists/{playlist_id}/tracks")
    Result replaceTracksInPlaylist(@Path("user_id") String userId, @Path("playlist_id") String playlistId, @Query("uris") String trackUris, @Body Object body);
}
