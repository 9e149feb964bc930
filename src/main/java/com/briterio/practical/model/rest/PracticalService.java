/*
 * Declares the Retrofit endpoint that fetches one page of practical entries for a festival
 * edition. includehistory=true asks for history along with the current entries, and the sync code
 * deletes any entry that comes back deleted or unpublished.
 */
package com.briterio.practical.model.rest;

import com.briterio.base.model.api.ApiResult;
import com.briterio.practical.model.entity.Practical;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PracticalService {

	/**
	 * nextPage is an Integer so that null leaves out the p parameter, and the sync code passes
	 * null for page 1.
	 */
	@GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/pages?includehistory=true")
	ApiResult<Practical> getPracticalData(
		@Path("festivalRouteIdentifier") String eventIdentifier,
		@Path("editionRouteIdentifier") String editionIdentifier,
		@Query("child_edition") String childEdition,
		@Query("maxperpage") int maxPerPage,
		@Query("p") Integer nextPage);
}
