/*
 * Gives database access to Ticket entities by reusing BaseRepository with the supplied database
 * manager.
 */
package com.briterio.dataconnector.ticket

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

class TicketRepository(databaseManager: BaseDatabaseManager) :
        BaseRepository<Ticket>(databaseManager)
