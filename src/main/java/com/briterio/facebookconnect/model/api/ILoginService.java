/*
 * Declares synchronous Retrofit calls for login, registration and token refresh; each posts its
 * argument as the body and blocks until an AccessToken returns, so callers keep them off the main
 * thread.
 */
package com.briterio.facebookconnect.model.api;

import com.briterio.facebookconnect.model.model.AccessToken;
import com.briterio.facebookconnect.model.model.LoginUser;
import com.briterio.facebookconnect.model.model.RegistrationUser;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Restful interface for login and token refreshing
 */
public interface ILoginService {

    @POST("/auth/login")
    AccessToken login(@Body LoginUser user);

    @POST("/users")
    AccessToken register(@Body RegistrationUser user);

    @POST("/auth/refresh")
    AccessToken refresh(@Body AccessToken.RefreshToken refreshToken);

}
