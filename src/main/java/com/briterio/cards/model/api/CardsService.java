/*
 * Retrofit declarations for two paged GET endpoints that list the card types and the cards of one
 * edition, addressed by festival and edition route identifiers. The caller passes a child edition,
 * a page size and an optional page number.
 */
package com.briterio.cards.model.api;

import com.briterio.base.model.api.ApiResult;
import com.briterio.cards.model.database.entity.ServerCard;
import com.briterio.cards.model.database.entity.ServerCardType;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CardsService {

    /**
     * A null page number is left out of the query string, and so is a null child_edition.
     */
    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/cardtypes")
    ApiResult<ServerCardType> getCardTypes(@Path("festivalRouteIdentifier") String festivalRouteIdentifier, @Path("editionRouteIdentifier") String editionRouteIdentifier, @Query("child_edition") String childEdition, @Query("maxperpage") int pageSize, @Query("p") Integer pageNumber);

    @GET("/events/{festivalRouteIdentifier}/editions/{editionRouteIdentifier}/cards")
    ApiResult<ServerCard> getCards(@Path("festivalRouteIdentifier") String festivalRouteIdentifier, @Path("editionRouteIdentifier") String editionRouteIdentifier, @Query("child_edition") String childEdition, @Query("maxperpage") int pageSize, @Query("p") Integer pageNumber);
}
