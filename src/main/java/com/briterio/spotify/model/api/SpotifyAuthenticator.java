/*
 * Manages a Spotify session by restoring a saved token response from shared preferences when
 * built, starting the SDK login activity to obtain an authorization code, exchanging that code or
 * a refresh token through the token service, and persisting each new response. The caller must
 * forward activity results to onActivityResult, because that is where the code from the login
 * activity reaches offerCode and the listener stored by startLogin. mAuthResponse is the shared
 * state: isAuthenticated, canRefresh and getAccessToken read it, while saveResponse and
 * clearResponse replace it together with its stored copy.
 */
package com.briterio.spotify.model.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.model.preferences.UserPreferences;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.jakewharton.retrofit.Ok3Client;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifyAuthenticator {
	public interface AuthenticationListener {
		void onAuthenticated();

		void onError();
	}

	/**
	 * Identifies this class's login activity in onActivityResult; results carrying any other
	 * request code are ignored there.
	 */
	private static final int REQUEST_CODE = 57071;

	private Context mContext;
	private String mApplication;
	private String mClientId;
	private String mRedirectUri;
	private IAuthService mIAuthService;

	/**
	 * null means neither an access token nor a refresh token is stored; a non-null value may still
	 * hold an expired access token that can be refreshed.
	 */
	private AuthResponse mAuthResponse;

	private AuthenticationListener mLoginAuthenticationListener;

	@NonNull
	public static SpotifyAuthenticator from(@NonNull Context context, @NonNull String application, @NonNull String clientId, @NonNull String redirectUri) {
		return new SpotifyAuthenticator(context, application, clientId, redirectUri);
	}

	private SpotifyAuthenticator(@NonNull Context context, @NonNull String application, @NonNull String clientId, @NonNull String redirectUri) {
		mContext = context;
		mApplication = application;
		mClientId = clientId;
		mRedirectUri = redirectUri;

		// Both steps must finish in the constructor, since every public method reads mIAuthService
		// or mAuthResponse.
		buildRestAdapter();
		loadResponse();
	}

	private void buildRestAdapter() {
		OkHttpClient.Builder b = new OkHttpClient.Builder();
		// The app adds its own interceptors to the builder before the client is built, so token
		// calls pass through them.
		b = CoreApp.from(mContext).addInterceptors(b);

		mIAuthService = new RestAdapter.Builder()
			.setClient(new Ok3Client(b.build()))
			.setEndpoint(mContext.getString(com.briterio.R.string.token_service_url))

			.setLogLevel(RestAdapter.LogLevel.BASIC)
			.setLog(new RestAdapter.Log() {
				@Override public void log(String message) {
					Log.d("RF", message);
				}
			})

			.build().create(IAuthService.class);
	}

	/**
	 * Missing keys read back as null or 0, so a fresh install gives expires_at 0 and isValid
	 * returns false.
	 */
	private void loadResponse() {
		SharedPreferences prefs = mContext.getSharedPreferences("SpotifyAuth", Context.MODE_PRIVATE);

		mAuthResponse = new AuthResponse();
		mAuthResponse.access_token = prefs.getString("access_token", null);
		mAuthResponse.expires_in = prefs.getLong("expires_in", 0);
		mAuthResponse.token_type = prefs.getString("token_type", null);
		mAuthResponse.refresh_token = prefs.getString("refresh_token", null);
		mAuthResponse.expires_at = prefs.getLong("expires_at", 0);

		// A response holding only a refresh token is kept so that refreshSession can still use it;
		// only when both tokens are empty is the state reset to null.
		if (TextUtils.isEmpty(mAuthResponse.access_token) && TextUtils.isEmpty(mAuthResponse.refresh_token)) {
			mAuthResponse = null;
		}
	}

	/**
	 * The in-memory state changes at once, while apply writes the preferences asynchronously.
	 */
	private void saveResponse(@NonNull AuthResponse resp) {
		mAuthResponse = resp;
		SharedPreferences prefs = mContext.getSharedPreferences("SpotifyAuth", Context.MODE_PRIVATE);
		prefs.edit()
			.putString("access_token", mAuthResponse.access_token)
			.putLong("expires_in", mAuthResponse.expires_in)
			.putString("token_type", mAuthResponse.token_type)
			.putString("refresh_token", mAuthResponse.refresh_token)
			.putLong("expires_at", mAuthResponse.expires_at)
			.apply();
	}

	private void clearResponse() {
		mAuthResponse = null;
		SharedPreferences prefs = mContext.getSharedPreferences("SpotifyAuth", Context.MODE_PRIVATE);
		prefs.edit()
			.clear()
			.apply();
	}


	private void offerCode(@NonNull String code, @NonNull final AuthenticationListener listener) {
		mIAuthService.auth(mApplication, code, new Callback<AuthResponse>() {
			@Override
			public void success(AuthResponse resp, Response response) {
				// Converts the lifetime in seconds into an absolute time in milliseconds; for
				// example, expires_in 3600 received at time T gives expires_at T + 3,600,000.
				resp.expires_at = System.currentTimeMillis() + resp.expires_in * 1000;
				saveResponse(resp);

				// Only in the app variant reported by isBeatswitchApp are the new tokens also
				// handed, as a map, to a feature of another module.
				if (CoreApp.from(mContext).isBeatswitchApp()) {
					Map<String, Object> map = new HashMap<>();
					map.put("platform", "spotify");
					map.put("accessToken", resp.access_token);
					map.put("expiresAt", resp.expires_at);
					map.put("refreshToken", resp.refresh_token);

					CoreApp.from(mContext).getModuleFeature("com.briterio.facebookconnect", IModule.class).handleData(mContext, "beatswitchsendaccesstoken", map);
				}

				// The response is saved before the listener runs, so isAuthenticated already
				// returns true inside onAuthenticated.
				listener.onAuthenticated();
			}

			@Override
			public void failure(RetrofitError error) {
				listener.onError();
			}
		});
	}

	private void doLogin(@NonNull Activity activity) {
		// Requests an authorization code rather than a token, because the code is exchanged by the
		// token service in offerCode.
		AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(mClientId, AuthenticationResponse.Type.CODE, mRedirectUri);

		// This variant asks for a wider set of scopes than the default branch.
		if (CoreApp.from(activity).isBeatswitchApp()) {
			builder.setScopes(new String[]{"user-read-private", "streaming", "playlist-modify-public", "user-follow-read", "user-library-read", "user-read-birthdate", "user-read-email", "user-top-read"});
		} else {
			builder.setScopes(new String[]{"user-read-private", "streaming", "playlist-modify-public", "user-follow-read"});
		}

		builder.setShowDialog(true);

		AuthenticationClient.openLoginActivity(activity, REQUEST_CODE, builder.build());
	}

	/**
	 * Returns true only when there is no unexpired token and no refresh token; an expired token
	 * that has a refresh token gives false.
	 */
	public boolean shouldLogin() {
		if (isAuthenticated()) {
			return false;
		} else {
			return !canRefresh();
		}
	}

	/**
	 * The listener is stored first because the interactive path reports to it later, from
	 * onActivityResult.
	 */
	public void startLogin(@NonNull final Activity activity, @NonNull AuthenticationListener listener) {
		mLoginAuthenticationListener = listener;

		if (isAuthenticated()) {
			listener.onAuthenticated();
		} else {
			if (shouldLogin()) {
				doLogin(activity);
			} else {
				// When a refresh token exists it is tried first, and only a failed refresh falls
				// back to interactive login.
				refreshSession(new AuthenticationListener() {
					@Override
					public void onAuthenticated() {
						UserPreferences.setSpotifyLoggedIn(mContext, true);
						mLoginAuthenticationListener.onAuthenticated();
					}

					@Override
					public void onError() {
						UserPreferences.setSpotifyLoggedIn(mContext, false);
						doLogin(activity);
					}
				});
			}
		}
	}

	/**
	 * Returns true only for this class's request code when a code was received; a cancelled or
	 * failed login calls onError if a listener is set and returns false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}

		AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);

		if (response.getType() == AuthenticationResponse.Type.CODE) {
			offerCode(response.getCode(), mLoginAuthenticationListener);
			return true;
		} else {
			if (mLoginAuthenticationListener != null) {
				mLoginAuthenticationListener.onError();
			}
		}

		return false;
	}

	public boolean canRefresh() {
		return mAuthResponse != null && !TextUtils.isEmpty(mAuthResponse.refresh_token);
	}

	/**
	 * Without a stored refresh token it fails immediately and clears the logged-in flag, without
	 * any network call.
	 */
	public void refreshSession(@NonNull final AuthenticationListener listener) {
		if (mAuthResponse == null || TextUtils.isEmpty(mAuthResponse.refresh_token)) {
			UserPreferences.setSpotifyLoggedIn(mContext, false);
			listener.onError();
			return;
		}

		mIAuthService.refresh(mApplication, mAuthResponse.refresh_token, new Callback<AuthResponse>() {
			@Override
			public void success(AuthResponse authResponse, Response response) {
				authResponse.expires_at = System.currentTimeMillis() + authResponse.expires_in * 1000;

				// keep the previous refresh token when none is returned
				if (TextUtils.isEmpty(authResponse.refresh_token)) {
					authResponse.refresh_token = mAuthResponse.refresh_token;
				}

				// Saved before the listener runs, so getAccessToken returns the new token inside
				// onAuthenticated.
				saveResponse(authResponse);
				listener.onAuthenticated();

				UserPreferences.setSpotifyLoggedIn(mContext, true);
			}

			@Override
			public void failure(RetrofitError error) {
				UserPreferences.setSpotifyLoggedIn(mContext, false);
				listener.onError();
			}
		});
	}

	/**
	 * false when nothing is stored or when expires_at is not later than the current time.
	 */
	public boolean isAuthenticated() {
		return mAuthResponse != null && mAuthResponse.isValid();
	}

	public String getAccessToken() {
		if (mAuthResponse == null) {
			return null;
		}

		return mAuthResponse.access_token;
	}

	/**
	 * Clears the logged-in flag, tells the player to log out of Spotify, and then drops both the
	 * in-memory and the stored tokens.
	 */
	public void logout() {
		UserPreferences.setSpotifyLoggedIn(mContext, false);
		MusicPlayerCommands.logoutSpotify(mContext);
		clearResponse();
	}
}
