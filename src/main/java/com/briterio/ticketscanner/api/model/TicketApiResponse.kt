/*
 * Holds a validated ticket's fields under snake_case names. code_type, meta_list and meta_detail
 * are the only properties declared non-null.
 */
package com.briterio.ticketscanner.api.model

import com.briterio.dataconnector.ticket.TicketMetaData

class TicketApiResponse(
        val id: String?,
        val code: String?,
        val code_type: String,
        val ticket_type_identifier: String?,
        val state: String?,
        val validation_fields: List<String>?,
        val meta_list: List<TicketMetaData>,
        val meta_detail: List<TicketMetaData>
)
