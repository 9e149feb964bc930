package com.briterio.edition.model.api;

import com.briterio.edition.model.database.entity.Edition;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Edition service
 */
public interface EditionService {

	/**
	 * Get edition data
     */
	@GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}")
	Edition edition(@Path("festivalRouteIdentifier") String festivalRouteIdentifier, @Path("editionRouteIdentifier") String editionRouteIdentifier, @Query("child_edition") String child_edition);

}
