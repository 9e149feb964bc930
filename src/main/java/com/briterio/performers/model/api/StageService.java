package com.briterio.performers.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.performers.model.database.entity.Stage;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface StageService {

    /**
     * Always asks for history as well; results come back in pages sized by maxPerPage.
     */
    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/stages?includehistory=true")
    ApiResult<Stage> getStages(
            @Path("festivalRouteIdentifier") String festivalRouteIdentifier,
            @Path("editionRouteIdentifier") String editionRouteIdentifier,
            @Query("child_edition") String subEdition,
            @Query("maxperpage") int maxPerPage, // number of objects retrieved per page.  Used in conjunction with the p parameter for pagination.
            @Query("p") Integer page); // allows you to read through the list of objects in groups of max_per_page
}
