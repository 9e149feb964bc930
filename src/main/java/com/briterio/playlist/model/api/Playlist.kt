/*
 * Holds a playlist as read from JSON through Gson, with snake_case keys mapped by SerializedName,
 * and converts it to and from MusicPlaylist. Conversion out is left to MusicPlaylist.fromPlaylist.
 * Conversion in copies the scalar fields one by one and rebuilds the three image groups from
 * MusicPlaylist's flat per-size fields. Tracks are never read from MusicPlaylist: callers pass
 * them separately, and they default to an empty list.
 */
package com.briterio.playlist.model.api

import com.briterio.base.model.model.MusicPlaylist
import com.briterio.base.model.model.MusicTrack
import com.google.gson.annotations.SerializedName

/**
 * JvmOverloads lets Java callers leave out the trailing defaulted parameters, such as the image
 * and URI fields.
 */
data class Playlist @JvmOverloads constructor(
    val id: Int?,
    @SerializedName("playlist_id") val externalPlaylistId: String?,
    val title: String?,
    val subtitle: String?,
    val published: Boolean,
    val featured: Boolean,
    @SerializedName("show_in_playlists") val showInPlaylists: Boolean,
    val priority: Int = 0,
    val tracks: List<MusicTrack>,
    val image: MusicPlaylistImage? = MusicPlaylistImage.EMPTY,
    @SerializedName("streaming_service") val streamingService: String? = null,
    @SerializedName("playlist_uri") val playlistUri: String? = null,
    @SerializedName("player_background_image") val playerBackgroundImage: PlayerBackgroundImage? = PlayerBackgroundImage.EMPTY,
    @SerializedName("player_icon_image") val playerIconImage: PlayerIconImage? = PlayerIconImage.EMPTY
) {

    /**
     * Computed on every access, so each read builds a new MusicPlaylist rather than returning a
     * cached one.
     */
    val asMusicPlaylist: MusicPlaylist
        get() = MusicPlaylist.fromPlaylist(this)

    companion object {

        // Java callers get a one-argument overload as well, which uses empty tracks.
        @JvmStatic
        @JvmOverloads
        fun fromMusicPlaylist(musicPlaylist: MusicPlaylist, tracks: List<MusicTrack> = emptyList()): Playlist {
            return Playlist(
                id = musicPlaylist.id.toIntOrNull(),
                externalPlaylistId = musicPlaylist.externalPlaylistId,
                title = musicPlaylist.title,
                subtitle = musicPlaylist.subtitle,
                published = musicPlaylist.published,
                featured = musicPlaylist.featured,
                showInPlaylists = musicPlaylist.showInPlaylists,
                streamingService = musicPlaylist.streamingService,
                priority = musicPlaylist.priority,
                tracks = tracks,
                image = MusicPlaylistImage(
                    musicPlaylist.image_100,
                    musicPlaylist.image_300,
                    musicPlaylist.image_640
                ),
                playlistUri = musicPlaylist.playlistUri,
                playerBackgroundImage = PlayerBackgroundImage(
                    musicPlaylist.pl_bg_img_720,
                    musicPlaylist.pl_bg_img_1080,
                    musicPlaylist.pl_bg_img_1500
                ),
                playerIconImage = PlayerIconImage(
                    musicPlaylist.pl_ico_img_50,
                    musicPlaylist.pl_ico_img_75,
                    musicPlaylist.pl_ico_img_100
                )
            )
        }

    }
}
