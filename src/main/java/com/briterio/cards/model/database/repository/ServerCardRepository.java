/*
 * Gives ServerCard entities a repository of their own, with only the inherited operations over the
 * database manager passed to the base class.
 */
package com.briterio.cards.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.cards.model.database.entity.ServerCard;

public class ServerCardRepository extends BaseRepository<ServerCard>
{
    public ServerCardRepository(BaseDatabaseManager databaseManager)
    {
        super(databaseManager);
    }

}
