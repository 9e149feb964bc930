/*
 * Album entity filled from JSON through Gson names and persisted through ORM columns, keyed by
 * albumId.
 */
package com.briterio.albums.model.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet

import com.briterio.albums.model.repository.AlbumRepository
import com.google.gson.annotations.SerializedName

@Entity(repositoryClass = AlbumRepository::class)
class Album : BaseEntity {
	@Column
	@PrimaryKey
	@SerializedName("id")
	var albumId: String? = null
		private set

	@Column
	var name: String? = null
		private set

	@Column
	var priority: Int = 0
		private set

	@Column
	@SerializedName("show_in_albums")
	var showInAlbums: Boolean = false
		private set

	@Column
    @SerializedName("cover_image")
	var image: ImageSet? = null
		private set

    @Column
	var modified_at: String? = null
		private set

	@SerializedName("album_items")
	var items: List<AlbumItem>? = null

	@Column
	var itemCount: Int = 0

	@Column
	var published: Boolean = false
		private set

	@Column
	@SerializedName("ui_type")
	var uiType: String? = null

	companion object {
		/**
		 * Only UITYPE_LIST is checked by AlbumLayoutType.from, since grid is already the fallback.
		 */
		const val UITYPE_LIST = "list"
		const val UITYPE_GRID = "grid"
	}

	/**
	 * A null albumId turns into the string "null" here.
	 */
	override fun getId() = this.albumId.toString()
}
