package com.briterio.practical.model.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.practical.model.entity.Practical;

/**
 * Repository for {@link com.briterio.practical.model.entity.Practical}
 *
 */
public class PracticalRepository extends BaseRepository<Practical> {
	
	public PracticalRepository(BaseDatabaseManager databaseManager) {
		super(databaseManager);
	}
	
	/**
	 * Search for practicals based on title
	 *
	 * @param term title to search for
	 * @return Cursor with matches
	 */
	@Nullable
	public Cursor cursorSearch(@NonNull String term) {
		// The term is passed as a bound argument, and wrapping it in % makes this a substring
		// match on the title. A % or _ typed in the term still acts as a wildcard.
		String query = "SELECT * FROM " + mEntitySpec.name + " WHERE title LIKE ?";
		SQLiteDatabase database = mDatabaseManager.getDatabase();
		return database.rawQuery(query, new String[]{"%" + term + "%"});
	}
}
