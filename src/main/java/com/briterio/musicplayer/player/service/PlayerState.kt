/*
 * Parcelable snapshot of playback: stream state, data id, position and optional track, so it can
 * travel in a Parcel.
 */
package com.briterio.musicplayer.player.service

import android.os.Parcelable

import com.briterio.base.model.model.MusicTrack

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PlayerState(
    val state: StreamState,
    val dataId: String,
    val currentPosition: Int,
    val track:MusicTrack?,
) :Parcelable
