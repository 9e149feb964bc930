/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable, for checking that the
 * Beatswitch server answers, registering a fan for an event, and attaching an identity to that
 * fan.
 */
package com.briterio.facebookconnect.model.api;

import com.briterio.facebookconnect.model.model.beatswitch.BeatSwitchFan;
import com.briterio.facebookconnect.model.model.beatswitch.BeatswitchFanObject;
import com.briterio.facebookconnect.model.model.beatswitch.BeatswitchIdentityObject;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface IBeatswitchService {

    @GET("/ping")
    Observable<Response> ping();

    @POST("/events/{event_id}/fans")
    Observable<BeatSwitchFan> createFan(@Path("event_id") String eventId, @Header("Authorization") String eventToken, @Body BeatswitchFanObject fan);

    /**
     * The event token is sent verbatim as the Authorization header, so any scheme prefix must
     * already be part of the string passed in.
     */
    @POST("/events/{event_id}/fans/{fan_id}/identities")
    Observable<Response> createIdentity(@Path("event_id") String eventId, @Path("fan_id") String fanProfileId, @Header("Authorization") String eventToken, @Body BeatswitchIdentityObject identity);

}
