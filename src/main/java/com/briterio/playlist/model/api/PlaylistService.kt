/*
 * Declares the Retrofit endpoint that lists one edition's playlists, building the URL path from
 * the festival and edition identifiers.
 */
package com.briterio.playlist.model.api

import com.briterio.base.model.api.ApiResult
import retrofit.http.GET
import retrofit.http.Path
import retrofit.http.Query

interface PlaylistService {
    /**
     * Retrofit drops null query values, so childEdition and page ("p") are optional. The plain
     * return type makes this a blocking call.
     */
    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/playlists")
     fun getPlaylists(
        @Path("festivalRouteIdentifier") festivalRouteIdentifier: String,
        @Path("editionRouteIdentifier") editionRouteIdentifier: String,
        @Query("child_edition") childEdition: String?,
        @Query("p") page: Int?
    ) : ApiResult<Playlist>
}
