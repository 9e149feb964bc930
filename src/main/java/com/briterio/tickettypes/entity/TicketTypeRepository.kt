/*
 * Repository through which the ORM reads and writes TicketType rows, adding nothing to its base
 * class.
 */
package com.briterio.tickettypes.entity

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

class TicketTypeRepository(databaseManager: BaseDatabaseManager) : BaseRepository<TicketType>(databaseManager)
