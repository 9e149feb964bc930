/*
 * @Parcelize generates the Parcelable code, so this optional type and text pair can travel inside
 * a Bundle.
 */
package com.briterio.ticketscanner.api.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class TicketApiInput(val type: String?,
                     val text: String?) : Parcelable
