/*
 * Declares two form-encoded POST calls to a token service under a per-app path, exchanging an
 * authorization code or a refresh token for an AuthResponse delivered asynchronously through a
 * callback.
 */
package com.briterio.spotify.model.api;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

interface IAuthService {
	@FormUrlEncoded
	@POST("/{appName}/auth")
	void auth(@Path("appName") String appName, @Field("code") String code, Callback<AuthResponse> callback);

	@FormUrlEncoded
	@POST("/{appName}/refresh")
	void refresh(@Path("appName") String appName, @Field("refresh_token") String refresh_token, Callback<AuthResponse> callback);
}
