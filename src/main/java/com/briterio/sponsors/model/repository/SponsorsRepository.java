/*
 * Database access for sponsors, adding one query that lists all rows by priority.
 */
package com.briterio.sponsors.model.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import com.briterio.sponsors.model.entity.Sponsors;

import java.util.List;

public class SponsorsRepository extends BaseRepository<Sponsors>
{
    public SponsorsRepository(BaseDatabaseManager databaseManager)
    {
        super(databaseManager);
    }

    /**
     * Ascending order puts priority 1 before priority 5, and that is the display order getAll
     * returns.
     */
    public List<Sponsors> getAllOrdered()
    {
        return findAll(OrderBy.create("priority", Order.ASC));
    }
}
