/*
 * Converts MediaAlbumItem to and from JSON text with the shared Gson from Api.
 */
package com.briterio.albums.model.entity

import co.selrania.android.orm.serializer.core.SerializableTextFieldType
import co.selrania.android.orm.type.ImageSet

import com.briterio.base.model.api.Api

/**
 * Data class holding the media of an [AlbumItem].
 * Stored as serialized JSON text through [Serializer].
 */
data class MediaAlbumItem (val id: String, val type: String?, val url: String, val image: ImageSet?) {
    class Serializer : SerializableTextFieldType<MediaAlbumItem>() {
        override fun canSerialize(clazz: Class<*>?): Boolean {
            // Matches only this exact class.
            return MediaAlbumItem::class.java == clazz
        }

        override fun deserialize(value: String?): MediaAlbumItem? {
            // Gson returns null for a null input string.
            return Api.getGson().fromJson(value, MediaAlbumItem::class.java)
        }

        override fun serialize(obj: Any?): String? {
            // Any other object becomes null through as?, and Gson writes that as the text "null".
            return Api.getGson().toJson(obj as? MediaAlbumItem)
        }
    }
}
