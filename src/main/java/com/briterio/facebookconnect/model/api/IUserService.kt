/*
 * Describes a Retrofit GET for a user's friends within one edition, paged by the maxperpage and p
 * query values, returning an ApiResult of Friend.
 */
package com.briterio.facebookconnect.model.api

import com.briterio.base.model.api.ApiResult
import com.briterio.facebookconnect.model.database.entity.Friend
import retrofit.http.GET
import retrofit.http.Path
import retrofit.http.Query

interface IUserService {

    @GET("/users/{id}/friends/{editionIdentifier}")
    fun getFriends(@Path(value = "id") userId: Long, @Path(value = "editionIdentifier") edition: String, @Query("maxperpage") pagesize: Int, @Query("p") page: Int?): ApiResult<Friend>


}
