/*
 * Stores a playlist as an ORM entity keyed by its internal id, and builds one from an API
 * Playlist. fromPlaylist copies the scalar fields and flattens three nested image sets into one
 * column per size. equals and hashCode cover every stored column, so two instances match only when
 * all their content matches. The SerializedName keys map snake_case JSON names onto these
 * properties. internalPlaylistId must be assigned before getId, equals or hashCode is called,
 * because it is lateinit.
 */
package com.briterio.base.model.model

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.base.BaseEntity

import com.briterio.playlist.model.api.Playlist
import com.briterio.playlist.model.repository.MusicPlaylistRepository
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Entity(repositoryClass = MusicPlaylistRepository::class)
class MusicPlaylist : BaseEntity, Serializable {

    /**
     * Primary identity of the entity; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    @Column
    @SerializedName("internal_playlist_id")
    lateinit var internalPlaylistId: String

    /**
     * Identity follows the internal id, not externalPlaylistId, so two rows with the same external
     * id but different internal ids stay distinct.
     */
    override fun getId(): String =
        internalPlaylistId

    /**
     * Id of the playlist in other systems.
     */
    @Column
    @SerializedName("external_playlist_id")
    var externalPlaylistId: String? = null

    @Column
    var title: String? = null

    @Column
    var subtitle: String? = null

    @Column
    var published: Boolean = false

    @Column
    var featured: Boolean = false

    @Column
    @SerializedName("show_in_playlists")
    var showInPlaylists: Boolean = false

    @Column
    var priority: Int = 0

    @Column
    @SerializedName("streaming_service")
    var streamingService: String? = null

    @Column
    @SerializedName("playlist_uri")
    var playlistUri: String? = null

    @Column
    var image_100: String? = null

    @Column
    var image_300: String? = null

    @Column
    var image_640: String? = null

    @Column
    var pl_bg_img_720: String? = null

    @Column
    var pl_bg_img_1080: String? = null

    @Column
    var pl_bg_img_1500: String? = null

    @Column
    var pl_ico_img_50: String? = null

    @Column
    var pl_ico_img_75: String? = null

    @Column
    var pl_ico_img_100: String? = null

    override fun equals(other: Any?): Boolean {
        // Compares every column, not just the id, so a copy with the same id but a changed title
        // is not equal; any new column must be added here and in hashCode together.
        return other is MusicPlaylist && other.internalPlaylistId == internalPlaylistId &&
                other.externalPlaylistId == externalPlaylistId &&
                other.title == title &&
                other.subtitle == subtitle &&
                other.published == published &&
                other.featured == featured &&
                other.showInPlaylists == showInPlaylists &&
                other.priority == priority &&
                other.streamingService == streamingService &&
                other.playlistUri == playlistUri &&
                other.image_100 == image_100 &&
                other.image_300 == image_300 &&
                other.image_640 == image_640 &&
                other.pl_bg_img_720 == pl_bg_img_720 &&
                other.pl_bg_img_1080 == pl_bg_img_1080 &&
                other.pl_bg_img_1500 == pl_bg_img_1500 &&
                other.pl_ico_img_50 == pl_ico_img_50 &&
                other.pl_ico_img_75 == pl_ico_img_75 &&
                other.pl_ico_img_100 == pl_ico_img_100
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, folding each in with the multiplier 31 and using 0 for
        // null strings; field order here differs from equals, which only changes the hash value
        // and keeps equal objects hashing alike.
        var result = internalPlaylistId.hashCode()
        result = 31 * result + (externalPlaylistId?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + published.hashCode()
        result = 31 * result + featured.hashCode()
        result = 31 * result + showInPlaylists.hashCode()
        result = 31 * result + (streamingService?.hashCode() ?: 0)
        result = 31 * result + (playlistUri?.hashCode() ?: 0)
        result = 31 * result + priority.hashCode()
        result = 31 * result + (image_100?.hashCode() ?: 0)
        result = 31 * result + (image_300?.hashCode() ?: 0)
        result = 31 * result + (image_640?.hashCode() ?: 0)
        result = 31 * result + (pl_bg_img_720?.hashCode() ?: 0)
        result = 31 * result + (pl_bg_img_1080?.hashCode() ?: 0)
        result = 31 * result + (pl_bg_img_1500?.hashCode() ?: 0)
        result = 31 * result + (pl_ico_img_50?.hashCode() ?: 0)
        result = 31 * result + (pl_ico_img_75?.hashCode() ?: 0)
        result = 31 * result + (pl_ico_img_100?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmStatic
        fun fromPlaylist(playlist: Playlist): MusicPlaylist {
            val musicPlaylist = MusicPlaylist()
            // Prefers the API id as text, then the external id, then an empty string; for example,
            // id 42 with no external id gives "42".
            musicPlaylist.internalPlaylistId = playlist.id?.toString() ?: playlist.externalPlaylistId ?: ""
            // Uses the reverse preference, so with id 42 and external id "abc" the internal id is
            // "42" and the external id is "abc", while with no external id both become "42".
            musicPlaylist.externalPlaylistId = playlist.externalPlaylistId ?: playlist.id?.toString()
            musicPlaylist.title = playlist.title
            musicPlaylist.subtitle = playlist.subtitle
            musicPlaylist.published = playlist.published
            musicPlaylist.featured = playlist.featured
            musicPlaylist.showInPlaylists = playlist.showInPlaylists
            musicPlaylist.priority = playlist.priority
            musicPlaylist.streamingService = playlist.streamingService
            musicPlaylist.playlistUri = playlist.playlistUri

            // Images
            musicPlaylist.image_100 = playlist.image?.`100`
            musicPlaylist.image_300 = playlist.image?.`300`
            musicPlaylist.image_640 = playlist.image?.`640`

            // When the nested image object is null, the safe call leaves all three size columns
            // for that set null rather than failing.
            musicPlaylist.pl_bg_img_720 = playlist.playerBackgroundImage?.`720`
            musicPlaylist.pl_bg_img_1080 = playlist.playerBackgroundImage?.`1080`
            musicPlaylist.pl_bg_img_1500 = playlist.playerBackgroundImage?.`1500`

            // The icon set is flattened the same way, each size field copied into its own column.
            musicPlaylist.pl_ico_img_50 = playlist.playerIconImage?.`50`
            musicPlaylist.pl_ico_img_75 = playlist.playerIconImage?.`75`
            musicPlaylist.pl_ico_img_100 = playlist.playerIconImage?.`100`

            return musicPlaylist
        }
    }

}
