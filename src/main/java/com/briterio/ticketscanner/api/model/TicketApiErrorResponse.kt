/*
 * Pairs an optional error type and message with a list of TicketApiInput entries.
 */
package com.briterio.ticketscanner.api.model

class TicketApiErrorResponse(
        val error_type: String?,
        val error_message: String?,
        val input: List<TicketApiInput>
)
