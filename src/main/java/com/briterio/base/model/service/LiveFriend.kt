/*
 * Holds one friend's id, name, avatar, map position and last update timestamp.
 */
package com.briterio.base.model.service

import com.google.android.gms.maps.model.LatLng

data class LiveFriend(
        val id: String,
        val name: String,
        val avatarUrl: String,
        val location: LatLng,
        val updateTimestamp: Long
)
