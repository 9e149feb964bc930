/*
 * Retrofit endpoint that fetches a festival edition's albums with history included, wrapped in an
 * ApiResult.
 */
package com.briterio.albums.model.api

import com.briterio.albums.model.entity.Album
import com.briterio.base.model.api.ApiResult

import retrofit.http.GET
import retrofit.http.Path
import retrofit.http.Query

interface AlbumService {

	/**
	 * Null childEdition or page values are left out of the query string by Retrofit, while both
	 * path values must be present.
	 */
	@GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/albums?includehistory=true")
    fun getAlbums(@Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
                  @Path("editionRouteIdentifier") editionRouteIdentifier: String,
                  @Query("child_edition") childEdition: String?,
                  @Query("p") page: Int?): ApiResult<Album>

}
