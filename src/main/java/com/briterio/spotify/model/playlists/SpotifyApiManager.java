/*
 * Performs synchronous Spotify Web API calls for playlists and follows on a SpotifyApi created in
 * onCreate, setting before each operation the access token currently held by the app's
 * authenticator. One operation follows a playlist given its URI. Another builds a playlist from
 * the tracks of favourite artists, either replacing the tracks of the playlist id stored in user
 * preferences or creating a new playlist and storing its id. A third collects the ids of all
 * followed artists page by page. Failures are logged and returned as false or an empty list
 * instead of being thrown.
 */
package com.briterio.spotify.model.playlists;

import android.content.Context;

import androidx.annotation.NonNull;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.StringUtils;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.base.model.provider.DataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.spotify.R;
import com.briterio.spotify.model.SpotifyClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistFollowPrivacy;
import kaaes.spotify.webapi.android.models.UserPrivate;

/**
 * @ingroup Model
 *
 * DataProvider for playlist and follow operations on the Spotify Web API
 */
public class SpotifyApiManager extends DataProvider {
	/**
	 * Created in onCreate and shared by every operation; each operation resets its access token
	 * before use.
	 */
	private SpotifyApi mSpotifyApi;

	public SpotifyApiManager() { }

	@Override
	public void onCreate(@NonNull Context context) {
		super.onCreate(context);

		mSpotifyApi = new SpotifyApi();
	}


	public boolean followFestivalPlaylist(@NonNull String playlistUri) {
		try {
			String token = SpotifyClient.from(getContext()).getAuthenticator().getAccessToken();
			mSpotifyApi.setAccessToken(token);

			// /me is requested before following; its result is not used
			mSpotifyApi.getService().getMe();
			// Index 2 and the last element of the colon-split URI are passed as owner and playlist
			// id; for example, spotify:user:u1:playlist:p1 gives u1 and p1. A URI with fewer than
			// three parts throws, which is caught and returns false.
			String[] playlistUriBits = playlistUri.split(":");
			PlaylistFollowPrivacy privacy = new PlaylistFollowPrivacy();
			privacy.is_public = true;
			mSpotifyApi.getService().followPlaylist(playlistUriBits[2], playlistUriBits[playlistUriBits.length - 1], privacy);
		} catch (Exception e) {
			ServiceProvider.get(LoggingService.class).log(e);
			return false;
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	public boolean createFestivalPlaylist() {
		// The playlist name comes from a template whose {app_playlist_name} placeholder is
		// replaced by the application name.
		String playlistName = getContext().getString(R.string.favourites_artists_playlist_create_playlist_name)
			.replace("{app_playlist_name}", getContext().getString(R.string.applicationName));

		try {
			String token = SpotifyClient.from(getContext()).getAuthenticator().getAccessToken();
			mSpotifyApi.setAccessToken(token);

			UserPrivate user = mSpotifyApi.getService().getMe();

			// A stored id decides below whether an existing playlist is refilled or a new one is
			// created.
			String existingPl = UserPreferences.getSpotifyPlaylist(getContext());

			Map<String, Object> bodyMap = new HashMap<>();
			bodyMap.put("name", playlistName);
			bodyMap.put("public", true);

			// A set drops track URIs that appear under more than one favourite artist, but it
			// gives the playlist no fixed order.
			Set<String> tracks = new HashSet<>();
			CursorCollection<Artist> artists = DataProviders.from(getContext()).get(FavoritesDataProvider.class).getFavoriteArtists();
			if (artists != null) {
				for (Artist a : artists) {
					// Each artist is deserialised with the app's Gson before its tracks field is
					// read.
					a.deserialise(Api.getGson());

					if (a.tracks != null) {
						for (MusicTrack t : a.tracks) {
							tracks.add("spotify:track:" + t.track_uri);
						}
					}
				}

				artists.close();
			}

			Playlist pl = null;
			// If replacing the tracks of the stored playlist fails for any reason, a new playlist
			// is created, filled, and its id stored in place of the old one.
			if (existingPl != null) {
				try {
					replaceTracks(user.id, existingPl, tracks);
				} catch (Exception ex) {

					ex.printStackTrace();

					pl = mSpotifyApi.getService().createPlaylist(user.id, bodyMap);
					addTracks(user.id, pl.id, tracks);
					UserPreferences.setSpotifyPlaylist(getContext(), pl.id);
				}
			} else {
				pl = mSpotifyApi.getService().createPlaylist(user.id, bodyMap);
				addTracks(user.id, pl.id, tracks);
				UserPreferences.setSpotifyPlaylist(getContext(), pl.id);
			}
		} catch (Exception e) {
			ServiceProvider.get(LoggingService.class).log(e);
			return false;
		}

		return true;
	}

	/**
	 * The URIs go in the JSON body under "uris", and the position argument is null.
	 */
	private void addTracks(@NonNull String user, @NonNull String playlistId, @NonNull Set<String> tracks) {
		Map<String, Object> trackData = new HashMap<>();
		trackData.put("uris", tracks);

		mSpotifyApi.getService().addTracksToPlaylist(user, playlistId, null, trackData);
	}

	private void replaceTracks(@NonNull String user, @NonNull String playlistId, @NonNull Set<String> tracks) {
		// Unlike addTracks, the URIs are sent as a single comma-separated string.
		mSpotifyApi.getService().replaceTracksInPlaylist(user, playlistId, StringUtils.implode(tracks, ",", null, null), "");
	}

	@NonNull
	public List<String> fetchFollowedArtists() {
		List<String> result = new ArrayList<>();

		try {
			String token = SpotifyClient.from(getContext()).getAuthenticator().getAccessToken();
			mSpotifyApi.setAccessToken(token);

			ArtistsCursorPager artistsResult = mSpotifyApi.getService().getFollowedArtists();
			// The items of every page are read, following the cursor of each page.
			while (true) {
				for (kaaes.spotify.webapi.android.models.Artist t : artistsResult.artists.items) {
					result.add(t.id);
				}
				// Paging stops when there is no next page or the cursor needed to request it is
				// missing.
				if (artistsResult.artists.next == null || artistsResult.artists.cursors == null || artistsResult.artists.cursors.after == null) {
					break;
				}
				Map<String, Object> options = new HashMap<>();
				// Each following page is requested with the after cursor of the previous page.
				options.put("after", artistsResult.artists.cursors.after);
				artistsResult = mSpotifyApi.getService().getFollowedArtists(options);
			}
		} catch(Exception e) {
			ServiceProvider.get(LoggingService.class).log(e);
			return Collections.emptyList();
		}

		return result;
	}
}
