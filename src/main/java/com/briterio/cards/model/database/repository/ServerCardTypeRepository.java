/*
 * Repository for ServerCardType entities that adds a lookup by card type name, built as a
 * one-entry column filter handed to the inherited findOneBy.
 */
package com.briterio.cards.model.database.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.cards.model.database.entity.ServerCardType;

import java.util.HashMap;
import java.util.Map;

public class ServerCardTypeRepository extends BaseRepository<ServerCardType>
{
    public ServerCardTypeRepository(BaseDatabaseManager databaseManager)
    {
        super(databaseManager);
    }

    @Nullable
    public ServerCardType findByName(@NonNull String name){
        HashMap<String, String> filter = new HashMap<>();
        // CardDataProvider calls this with fixed names such as ArtistRecommendation to find the
        // type for recommendation cards, and skips that recommendation when null comes back.
        filter.put("card_type_name", name);
        return findOneBy(filter);
    }
}
