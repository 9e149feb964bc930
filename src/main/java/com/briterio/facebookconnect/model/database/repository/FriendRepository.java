/*
 * Gives the Friend entity a repository on the shared ORM base, bound to the database manager
 * passed in.
 */
package com.briterio.facebookconnect.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.facebookconnect.model.database.entity.Friend;

public class FriendRepository extends BaseRepository<Friend> {

    public FriendRepository(BaseDatabaseManager manager) {
        super(manager);
    }

}
