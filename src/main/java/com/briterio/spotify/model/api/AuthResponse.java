/*
 * Holds a token response and its absolute expiry time, which isValid checks against the current
 * clock.
 */
package com.briterio.spotify.model.api;

class AuthResponse {
	String access_token;
	long expires_in;
	String token_type;
	String refresh_token;

	long expires_at;

	public boolean isValid() {
		return expires_at > System.currentTimeMillis();
	}
}
