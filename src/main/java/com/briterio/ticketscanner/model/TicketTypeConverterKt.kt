/*
 * Converts a TicketType to the matching ZXing BarcodeFormat and to the string the ticket API
 * expects. @file:JvmName makes Java callers reach these extensions as static methods of
 * TicketTypeConverterKt, with the type passed as the first argument. For every constant, asApiType
 * is the reverse of TicketTypeConverter.fromApiType, so the two must be edited together.
 */
@file:JvmName("TicketTypeConverterKt")

package com.briterio.ticketscanner.model

import com.briterio.dataconnector.ticket.TicketType
import com.google.zxing.BarcodeFormat

fun TicketType.asBarcodeFormat(): BarcodeFormat? {
    // The when has no else branch, so a new TicketType constant stops this from compiling until it
    // is mapped here and in asApiType.
    return when (this) {
        TicketType.AZTEC -> BarcodeFormat.AZTEC

        TicketType.CODABAR -> BarcodeFormat.CODABAR

        TicketType.CODE_128 -> BarcodeFormat.CODE_128

        TicketType.CODE_39 -> BarcodeFormat.CODE_39

        TicketType.CODE_93 -> BarcodeFormat.CODE_93

        // CUSTOM has no ZXing format, so it is the only type for which this returns null, even
        // though asApiType gives it a string.
        TicketType.CUSTOM -> null

        TicketType.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX

        TicketType.EAN_13 -> BarcodeFormat.EAN_13

        TicketType.EAN_8 -> BarcodeFormat.EAN_8

        TicketType.ITF -> BarcodeFormat.ITF

        TicketType.MAXICODE -> BarcodeFormat.MAXICODE

        TicketType.PDF_417 -> BarcodeFormat.PDF_417

        TicketType.QR_CODE -> BarcodeFormat.QR_CODE

        TicketType.RSS_14 -> BarcodeFormat.RSS_14

        TicketType.RSS_EXPANDED -> BarcodeFormat.RSS_EXPANDED

        TicketType.UPC_A -> BarcodeFormat.UPC_A

        TicketType.UPC_E -> BarcodeFormat.UPC_E

        TicketType.UPC_EAN_EXTENSION -> BarcodeFormat.UPC_EAN_EXTENSION
    }
}

/**
 * Returns the string which the API uses for this ticket type.
 */
fun TicketType.asApiType(): String {
    return when (this) {
        TicketType.AZTEC -> "aztec"

        TicketType.CODABAR -> "codabar"

        TicketType.CODE_128 -> "code128"

        TicketType.CODE_39 -> "code39"

        TicketType.CODE_93 -> "code93"

        TicketType.CUSTOM -> "custom"

        TicketType.DATA_MATRIX -> "datamatrix"

        TicketType.EAN_13 -> "ean13"

        TicketType.EAN_8 -> "ean8"

        TicketType.ITF -> "itf"

        TicketType.MAXICODE -> "maxicode"

        TicketType.PDF_417 -> "pdf417"

        TicketType.QR_CODE -> "qr"

        TicketType.RSS_14 -> "rss14"

        TicketType.RSS_EXPANDED -> "rssexpanded"

        TicketType.UPC_A -> "upca"

        TicketType.UPC_E -> "upce"

        TicketType.UPC_EAN_EXTENSION -> "upceanextension"
    }
}
