/*
 * Declares the Retrofit call that fetches one page of ticket types for a festival edition, with
 * history included. It takes an optional child edition, a page size and a page number, and
 * Retrofit leaves a null query value out of the URL.
 */
package com.briterio.tickettypes.api

import com.briterio.base.model.api.ApiResult
import com.briterio.tickettypes.entity.TicketType

import retrofit.http.GET
import retrofit.http.Path
import retrofit.http.Query

interface TicketTypesService {
    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/tickettypes?includehistory=true")
    fun getTicketTypes(
        @Path("festivalRouteIdentifier") festivalRouteIdentifier: String?,
        @Path("editionRouteIdentifier") editionRouteIdentifier: String?,
        @Query("child_edition") childEdition: String?,
        @Query("maxperpage") pagesize: Int,
        @Query("p") page: Int?
    ): ApiResult<TicketType>
}
