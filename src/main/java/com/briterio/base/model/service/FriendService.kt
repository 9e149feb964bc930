/*
 * Declares a service that streams live friend data, takes the device's location and measures
 * distance to a map point.
 */
package com.briterio.base.model.service

import android.location.Location

import co.selrania.android.serviceprovider.core.IService

import com.google.android.gms.maps.model.LatLng

import rx.Observable

interface FriendService : IService {

    fun getLiveFriendsData(): Observable<List<LiveFriend>>?

    fun setLocation(location: Location)

    fun getDistanceTo(location: LatLng): Int?
}
