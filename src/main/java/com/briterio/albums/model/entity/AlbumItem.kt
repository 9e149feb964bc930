/*
 * One photo or video in an album, read from JSON and stored as a row tied to its album by albumId.
 * The primary key stays private and is read through numericId. imageSet picks the picture to show:
 * it prefers the video's image and falls back to the item's own.
 */
package com.briterio.albums.model.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet

import com.briterio.albums.model.repository.AlbumItemRepository
import com.google.gson.annotations.SerializedName

@Entity(repositoryClass = AlbumItemRepository::class)
class AlbumItem : BaseEntity {

	@Column
	var albumId: String? = null
	@Column
	var title: String? = null
		private set
	@Column
	@SerializedName("subtitle")
	var description: String? = null
		private set
	@Column
	var type: String? = null
		private set
	@Column
	internal var image: ImageSet? = null
		private set
    @Column
    var video: MediaAlbumItem? = null
		private set
	@Column
	@PrimaryKey
	private var id: Int? = null
	@Column
	var modified_at: String? = null
		private set

	val numericId: Int?
		get() = id

    /**
     * Returns either the ImageSet on this Album Item or on the VideoObject
     * @return an ImageSet value or null.
     */
	val imageSet: ImageSet?
        get() = video?.image ?: image

    val isVideoType: Boolean
        get() = type == TYPE_VIDEO

    companion object {
        const val TYPE_IMAGE = "image"
        const val TYPE_VIDEO = "video"
        const val TYPE_VIMEO = "vimeo"
        const val TYPE_YOUTUBE = "youtube"
    }

    /**
     * A null id gives the string "null".
     */
    override fun getId() = this.id.toString()
}
