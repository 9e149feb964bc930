/*
 * Maps the type strings returned by the ticket API to TicketType values; matching is exact and
 * case-sensitive, so any unknown string, such as "QR", yields null.
 */
package com.briterio.ticketscanner.model

import com.briterio.dataconnector.ticket.TicketType

object TicketTypeConverter {

    fun fromApiType(type: String): TicketType? {
        // Both "qr" and "qrcode" give QR_CODE, while asApiType sends "qr" back, so "qrcode" does
        // not survive a round trip unchanged.
        return when (type) {
            "aztec" -> TicketType.AZTEC

            "codabar" -> TicketType.CODABAR

            "code128" -> TicketType.CODE_128

            "code39" -> TicketType.CODE_39

            "code93" -> TicketType.CODE_93

            "custom" -> TicketType.CUSTOM

            "datamatrix" -> TicketType.DATA_MATRIX

            "ean13" -> TicketType.EAN_13

            "ean8" -> TicketType.EAN_8

            "itf" -> TicketType.ITF

            "maxicode" -> TicketType.MAXICODE

            "pdf417" -> TicketType.PDF_417

            "qr", "qrcode" -> TicketType.QR_CODE

            "rss14" -> TicketType.RSS_14

            "rssexpanded" -> TicketType.RSS_EXPANDED

            "upca" -> TicketType.UPC_A

            "upce" -> TicketType.UPC_E

            "upceanextension" -> TicketType.UPC_EAN_EXTENSION

            else -> null
        }
    }

}
