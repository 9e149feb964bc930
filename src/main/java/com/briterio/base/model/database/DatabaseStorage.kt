package com.briterio.base.model.database

import android.content.Context
import co.selrania.android.orm.base.BaseDatabaseManager
import com.briterio.edition.model.database.entity.Edition

internal object DatabaseStorage {

	private val databases = mutableMapOf<String, BaseDatabaseManager>()

	@JvmStatic
	var selectedDatabase: String =
		DEFAULT
		private set


	/**
	 * Change the current databases identifier to use the
	 * selected edition, for the specified language
	 */
	@JvmStatic
	fun select(edition: Edition, locale: String) {
		// Key is route identifier plus locale, e.g. route "r1" with locale "en" selects "r1_en".
		select(
			"${edition.route_identifier}_$locale"
		)
	}

	fun select(databaseName: String) {
		selectedDatabase = databaseName
	}



	/**
	 * Get the actual database, in the expected edition and locale. If non-existing, it is created.
	 */
	@JvmStatic
	fun get(context: Context): BaseDatabaseManager {
		return getDatabase(
			context, selectedDatabase, null
		)
	}

	/**
	 * Get the default database instance for the selected edition, in the specified language.
	 * If non-existing, it is created.
	 */
	fun getDatabase(context: Context, edition: String, locale: String?): BaseDatabaseManager {
		// A null locale uses the edition string as the full name; get() relies on this because
		// selectedDatabase already holds the locale suffix.
		val databaseName = if(locale == null)
			edition
		else
			"${edition}_$locale"


		// Managers are cached by name, so each database is opened once and reused; the map is not
		// synchronized.
		var databaseManager = databases[databaseName]

		if (databaseManager == null) {
			 openDatabase(context, databaseName).also {
				databaseManager = it
				databases[databaseName] = it
			}
		}

		return databaseManager!!
	}
}
