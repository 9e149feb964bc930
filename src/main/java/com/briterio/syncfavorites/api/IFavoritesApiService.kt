/*
 * Declares the Retrofit endpoints that read and write a user's favorite performances for an
 * edition, and that read recommended artists. Both GET calls are paged through maxperpage and p,
 * and all three return their results directly, so each call blocks the thread that makes it.
 */
package com.briterio.syncfavorites.api

import com.briterio.base.model.api.ApiResult
import com.briterio.facebookconnect.model.model.ArtistIdRef

import retrofit.http.Body
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.Path
import retrofit.http.Query

interface IFavoritesApiService {

    @GET("/users/{userId}/performances/{edition}/favorites")
    fun getFavorites(@Path("userId") userId: String, @Path("edition") edition: String, @Query("maxperpage") pageSize: Int, @Query("p") page: Int?): ApiResult<PerformanceIdRef>

    @POST("/users/{userId}/performances/{edition}/favorites")
    fun postFavorites(@Path("userId") userId: String, @Path("edition") edition: String, @Body favorites: FavoritesBody): Any

    /**
     * Unlike the favorites calls, this one takes the user id as a Long rather than a String.
     */
    @GET("/users/{userId}/performances/{edition}/recommendations")
    fun getRecommendations(@Path("userId") userId: Long, @Path("edition") edition: String, @Query("maxperpage") pagesize: Int, @Query("p") page: Int?): ApiResult<ArtistIdRef>


}
