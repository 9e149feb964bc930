/*
 * Retrofit fills the path with the festival and edition identifiers and the locale query with the
 * language; the JSON body comes back as a flat map.
 */
package com.briterio.toa;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Over-the-air app strings: resource name to text, for one language.
 */
public interface TranslationsService {

	@GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/translations")
	Map<String, String> translations(@Path("festivalRouteIdentifier") String festivalRouteIdentifier, @Path("editionRouteIdentifier") String editionRouteIdentifier, @Query("locale") String locale);

}
