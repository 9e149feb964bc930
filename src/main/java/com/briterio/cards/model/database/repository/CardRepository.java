/*
 * Stores Card entities through the base repository and adds two queries: a raw SQL update that
 * sets published to 1 on every row where it is 0, and a lookup by server id.
 */
package com.briterio.cards.model.database.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;

import com.briterio.cards.model.database.entity.Card;

import java.util.List;

public class CardRepository extends BaseRepository<Card>
{
    public CardRepository(BaseDatabaseManager databaseManager)
    {
        super(databaseManager);
    }

    public void publishAllUnpublishedCards()
    {
        mDatabaseManager.getDatabase().execSQL("UPDATE Card SET published = 1 WHERE published = 0");
    }

    @Nullable
    public Card findByServerId(@NonNull String serverId)
    {
        List<Card> list =  this.findByFilter(new EqualsFilter("serverId", serverId));
        // A null and an empty filter result both give null; with several matches on serverId, only
        // the first row returned is used.
        if (list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

}
