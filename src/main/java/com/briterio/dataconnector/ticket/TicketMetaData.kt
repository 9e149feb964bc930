/*
 * Holds one ticket detail as a nullable title, value and link.
 */
package com.briterio.dataconnector.ticket

import com.briterio.edition.model.database.entity.ItemLink

class TicketMetaData(
        val title: String?,
        val value: String?,
        val link: ItemLink?
)
