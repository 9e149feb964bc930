/*
 * Declares the Retrofit call that fetches one page of sponsors for a festival edition, with
 * deleted and older entries included through the fixed includehistory=true query.
 */
package com.briterio.sponsors.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.sponsors.model.entity.Sponsors;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SponsorsService
{
    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/sponsors?includehistory=true")
    ApiResult<Sponsors> getSponsorsData(
            @Path("festivalRouteIdentifier") String festivalRouteIdentifier,
            @Path("editionRouteIdentifier") String editionRouteIdentifier,
            @Query("child_edition") String childEdition,
            @Query("maxperpage") int perPage,
            @Query("p") Integer page
    );
}
