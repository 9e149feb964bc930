/*
 * Checks that every BarcodeFormat survives the trip from scanner to storage and back to drawing,
 * and that custom and unknown types map to no format. The conversions come from TicketType,
 * TicketTypeConverter and the asApiType and asBarcodeFormat extensions.
 */
package com.briterio.ticketscanner

import com.briterio.dataconnector.ticket.TicketType
import com.briterio.ticketscanner.model.TicketTypeConverter
import com.briterio.ticketscanner.model.asApiType
import com.briterio.ticketscanner.model.asBarcodeFormat
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A scanned code keeps its format: scanner format -> ticket type -> API type -> stored type -> drawn format. */
class TicketFormatTest {

    @Test
    fun everyScannerFormatComesBackForDrawing() {
        for (format in BarcodeFormat.values()) {
            val scanned = TicketType.from(format.name)
            val stored = TicketTypeConverter.fromApiType(scanned.asApiType())
            assertEquals(format, stored?.asBarcodeFormat())
        }
    }

    @Test
    fun customAndUnknownTypesHaveNoBarcodeFormat() {
        assertNull(TicketType.CUSTOM.asBarcodeFormat())
        assertNull(TicketTypeConverter.fromApiType("hologram"))
        assertEquals("qr", TicketType.QR_CODE.asApiType())
        // Reading accepts "qrcode" while writing gives "qr", so the API names are not one-to-one.
        assertEquals(TicketType.QR_CODE, TicketTypeConverter.fromApiType("qrcode"))
    }
}
