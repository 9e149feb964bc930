/*
 * Gives the Reminder entity a repository on the shared ORM base, built from the database manager
 * it is handed.
 */
package com.briterio.performers.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.performers.model.database.entity.Reminder;

public class ReminderRepository
        extends BaseRepository<Reminder> {

    public ReminderRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }
}
