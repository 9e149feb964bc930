/*
 * Plain enum with no data; code that branches on it has to handle all three values.
 */
package com.briterio.musicplayer.player.service

/**
 * Playback state the service broadcasts in PlayerState: playing, paused, or neither (nothing
 * loaded yet, stopped or finished).
 */
enum class StreamState {
    Playing,
    Paused,
    None
}
