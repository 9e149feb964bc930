/*
 * Holds an OAuth-style token pair as public fields, saves it to SharedPreferences under fixed keys
 * and rebuilds it with load. Lifetimes are in seconds, counted from creationTimestamp in
 * milliseconds, so the validity checks compare against the current clock. exists only checks that
 * the required fields are set, not that they are unexpired.
 */
package com.briterio.facebookconnect.model.model;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class AccessToken {
	/**
	 * Request body carrying just the refresh token, copied from a full AccessToken.
	 */
	public static class RefreshToken {
		@NonNull
		public static RefreshToken from(@NonNull AccessToken token) {
			RefreshToken refreshToken = new RefreshToken();
			refreshToken.refresh_token = token.refresh_token;

			return refreshToken;
		}

		public String refresh_token;
	}

	/**
	 * Set at construction in milliseconds; load replaces it with the saved value, or 0 if none was
	 * saved.
	 */
	public long creationTimestamp = System.currentTimeMillis();

	public String access_token;
	public long expires_in;
	public String token_type;
	public String scope;
	public String refresh_token;
	public long refresh_token_expires_in;
	public long user_id;

	public boolean exists() {
		return access_token != null &&
				expires_in != 0 &&
				refresh_token != null &&
				refresh_token_expires_in != 0;
	}

	/**
	 * Seconds are scaled to milliseconds: a token created at 1,000,000 ms with expires_in 3600 is
	 * valid until 4,600,000 ms.
	 */
	public boolean isValid() {
		return (creationTimestamp + expires_in * 1000) > System.currentTimeMillis();
	}

	public boolean isRefreshTokenValid() {
		return (creationTimestamp + refresh_token_expires_in * 1000) > System.currentTimeMillis();
	}

	public void save(@NonNull SharedPreferences pref) {
		// commit writes synchronously, so the values are stored when this returns.
		pref.edit()
				.putString("access_token", access_token)
				.putLong("expires_in", expires_in)
				.putString("token_type", token_type)
				.putString("scope", scope)
				.putString("refresh_token", refresh_token)
				.putLong("refresh_token_expires_in", refresh_token_expires_in)
				.putLong("user_id", user_id)
				.putLong("creationTimestamp", creationTimestamp)
				.commit();
	}

	@NonNull
	public static AccessToken load(@NonNull SharedPreferences pref) {
		AccessToken accessToken = new AccessToken();
		accessToken.access_token = pref.getString("access_token", null);
		accessToken.expires_in = pref.getLong("expires_in", 0);
		accessToken.token_type = pref.getString("token_type", null);
		accessToken.scope = pref.getString("scope", null);
		accessToken.refresh_token = pref.getString("refresh_token", null);
		accessToken.refresh_token_expires_in = pref.getLong("refresh_token_expires_in", 0);
		accessToken.user_id = pref.getLong("user_id", 0);
		accessToken.creationTimestamp = pref.getLong("creationTimestamp", 0);
		return accessToken;
	}
}
