/*
 * Builds a database manager for a given name through the DatabaseCollectionManager singleton. It
 * enables write-ahead logging and registers serializers for the custom field types before
 * returning the manager. DatabaseStorage.getDatabase caches each result by name, so this setup
 * runs once per cached name.
 */
@file:JvmName("DatabaseStorageKt")
package com.briterio.base.model.database

import android.content.Context
import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.DatabaseCollectionManager
import co.selrania.android.orm.serializer.serializers.HashMapSerializer
import co.selrania.android.orm.type.ISO8601Date
import com.briterio.albums.model.entity.MediaAlbumItem
import com.briterio.dataconnector.ticket.TicketMetaDataList
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.performers.model.database.entity.SocialLinks

/**
 * DatabaseStorage starts with selectedDatabase set to this value, so calling get() before any
 * select opens the database named "default".
 */
const val DEFAULT = "default"
const val GLOBAL = "global"


internal fun openDatabase(context: Context, name: String): BaseDatabaseManager {
	return DatabaseCollectionManager.getInstance().buildDatabaseManager(
		context, name
	).apply {
		// The safe call skips write-ahead logging when no database is available.
		database?.enableWriteAheadLogging()

		// Each manager gets these serializers before it is returned, so fields of these types can
		// be handled from its first use.
		addSerializableFieldType(
			ISO8601Date.Serializer()
		)
		addSerializableFieldType(
			SocialLinks.Serializer()
		)
		addSerializableFieldType(
			TicketMetaDataList.Serializer()
		)
		addSerializableFieldType(
			ItemLink.Serializer()
		)
		addSerializableFieldType(
			HashMapSerializer()
		)
		addSerializableFieldType(
			MediaAlbumItem.Serializer()
		)
	}
}
