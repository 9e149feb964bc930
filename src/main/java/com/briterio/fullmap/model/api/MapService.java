/*
 * Declares a Retrofit endpoint that fetches the map options of one festival edition, filling both
 * path segments and the child_edition query.
 */
package com.briterio.fullmap.model.api;

import com.briterio.fullmap.model.pojo.MapOptions;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MapService {

    /**
     * The parsed body is returned directly, so the call blocks its calling thread until the
     * response arrives.
     */
    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/map")
    MapOptions getMapOptions(
            @Path("festivalRouteIdentifier") String festivalId,
            @Path("editionRouteIdentifier") String editionId,
            @Query("child_edition") String childEdition
    );

}
