/*
 * Lists the barcode formats a ticket can use, plus CUSTOM.
 */
package com.briterio.dataconnector.ticket

enum class TicketType {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    CUSTOM;

    companion object {
        fun from(value: String?) : TicketType {
            // Matching is exact and case-sensitive on the constant name; null, "qr_code" or any
            // unknown text falls back to CODE_39.
            return TicketType.values().firstOrNull { it.name == value } ?: CODE_39
        }
    }
}
