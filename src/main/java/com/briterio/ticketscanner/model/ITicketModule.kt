package com.briterio.ticketscanner.model

import com.briterio.dataconnector.ticket.Ticket
import com.briterio.dataconnector.ticket.TicketType

/**
 * Interface for the module that will convert ticket data from different ticket types to `Ticket` objects
 */
interface ITicketModule {
    /**
     * Results arrive through the callback as either a ticket or an exception, so callers must
     * handle both being possible.
     */
    fun handleTicketData(type: TicketType, code: Any, callback: (Ticket?, Exception?) -> Unit)
}
