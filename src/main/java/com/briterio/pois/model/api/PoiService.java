/*
 * Declares the Retrofit endpoints that fetch points of interest and their categories for one
 * festival edition, page by page, with history included. PoiDataProvider's sync code calls both
 * through PagedCall.
 */
package com.briterio.pois.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PoiService {

    /**
     * page is an Integer so the caller can pass null for the first page, and Retrofit then leaves
     * the p parameter out; maxperpage sets how many items one page holds.
     */
    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/pois?includehistory=true")
    ApiResult<Poi> getPois(@Path("festivalRouteIdentifier") String festivalRouteIdentifier, @Path("editionRouteIdentifier") String editionRouteIdentifier, @Query("child_edition") String childEditionIdentifier, @Query("maxperpage") int max, @Query("p") Integer page);

    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/categories?includehistory=true")
    ApiResult<Category> getCategories(@Path("festivalRouteIdentifier") String festivalRouteIdentifier, @Path("editionRouteIdentifier") String editionRouteIdentifier, @Query("child_edition") String childEditionIdentifier, @Query("maxperpage") int max, @Query("p") Integer page);

}
