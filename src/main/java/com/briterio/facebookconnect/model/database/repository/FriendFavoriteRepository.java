/*
 * Repository for FriendFavorite rows that adds one delete helper to the generic BaseRepository
 * operations.
 */
package com.briterio.facebookconnect.model.database.repository;

import androidx.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.facebookconnect.model.database.entity.FriendFavorite;

import java.util.HashMap;

public class FriendFavoriteRepository extends BaseRepository<FriendFavorite> {

    public FriendFavoriteRepository(BaseDatabaseManager manager) {
        super(manager);
    }

    public void deleteByFriendId(@NonNull String friendId) {
        // A one-entry criteria map keyed on "friendId", so the base deleteBy removes every
        // favorite row belonging to that friend.
        HashMap<String, String> deleteBy = new HashMap<String, String>();
        deleteBy.put("friendId", friendId);
        deleteBy(deleteBy);
    }

}
