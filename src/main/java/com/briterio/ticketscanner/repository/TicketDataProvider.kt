/*
 * Stores scanned tickets in the app's local "global" database after the ticket API has validated
 * them, and offers read, store and delete access to the stored tickets. onCreate must run first,
 * because it sets up the REST service and the repository that the other methods use through
 * lateinit fields. addTicket checks for a duplicate code on the caller's thread, then calls the
 * API on a new thread and saves the result. It then broadcasts an update and reports back on the
 * main thread, either through the callback or by opening a dialog that asks for more input.
 */
package com.briterio.ticketscanner.repository

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProvider
import com.briterio.dataconnector.ticket.Ticket
import com.briterio.dataconnector.ticket.TicketMetaDataList
import com.briterio.dataconnector.ticket.TicketRepository
import com.briterio.dataconnector.ticket.TicketType
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.api.BriterioTicketApiService
import com.briterio.ticketscanner.api.model.TicketApiErrorResponse
import com.briterio.ticketscanner.model.TicketTypeConverter
import com.briterio.ticketscanner.model.asApiType
import com.briterio.ticketscanner.view.ValidationInputDialogFragment

import retrofit.RetrofitError

/**
 * This provider handles the ticket storing in the app's database.
 */
class TicketDataProvider : DataProvider() {

    private lateinit var appContext: Context
    private lateinit var apiService: BriterioTicketApiService
    private lateinit var ticketRepository: TicketRepository

    override fun onCreate(context: Context) {
        super.onCreate(context)

        appContext = context.applicationContext

        // Init repositories

        apiService = Api.createRestAdapterBuilder(context)
                .setEndpoint(context.getString(R.string.ticket_api_url))
                .build()
                .create(BriterioTicketApiService::class.java)

        // The cast assumes the database returns a TicketRepository for Ticket; if it does not,
        // onCreate throws ClassCastException.
        ticketRepository = DatabaseStorage.getDatabase(context, "global", null)
                .getRepository(Ticket::class.java) as TicketRepository
    }

    fun addTicket(
            activity: FragmentActivity,
            type: TicketType?,
            code: String,
            validationFields: List<String>? = null,
            callback: ((success: Boolean, ticket: Ticket?, errorMessage: String?) -> Unit)?
    ) {
        val festival = Api.festival(context)
        val edition = Api.edition(context)

        // The check compares the scanned code, not the code the API later returns, against stored
        // tickets; on a match the callback runs at once on the calling thread with the duplicate
        // message, and no request is made.
        val ticketCount = ticketRepository.select().where(EqualsFilter("code", code)).count()
        if (ticketCount != 0L) {
            // we should not add duplicate tickets...
            callback?.invoke(false, null, context.getString(R.string.wallet_alert_duplicate_ticket_body))
            return
        }

        with(Thread({
            try {
                // This network call blocks until the API answers, which is why it runs on its own
                // thread rather than the caller's.
                val apiResult = apiService.validateBarcode(
                        festival,
                        edition,
                        code,
                        type?.asApiType(),
                        validationFields
                )

                // Save to the local DB
                val ticket = Ticket()
                ticket.code = apiResult.code
                // An unknown code_type from the API leaves the stored type null.
                ticket.type = TicketTypeConverter.fromApiType(apiResult.code_type)
                ticket.identifier = apiResult.ticket_type_identifier
                ticket.orderNumber = apiResult.id
                ticket.customDataList = TicketMetaDataList(apiResult.meta_list)
                ticket.customDataDetail = TicketMetaDataList(apiResult.meta_detail)
                ticket.validationFields = apiResult.validation_fields

                // Removing any ticket with the same order number first means a re-validated order
                // replaces its earlier row even if its code has changed.
                ticketRepository.delete().where(EqualsFilter("orderNumber", ticket.orderNumber)).run()
                ticketRepository.addOrUpdate(ticket)

                context.sendBroadcast(Intent("TicketListView.UPDATE"))

                // Callbacks are posted to the main thread so callers can touch views; an exception
                // thrown inside a callback is not caught by this try.
                Handler(Looper.getMainLooper()).post {
                    callback?.invoke(true, ticket, null)
                }
            } catch (e: RetrofitError) {
                ServiceProvider.get<CrashLoggingService>(CrashLoggingService::class.java).logException(e)
                // A body that fails to convert gives null instead of an exception, so the error
                // falls through to the generic branch below.
                val error = try {
                    e.getBodyAs(TicketApiErrorResponse::class.java) as? TicketApiErrorResponse
                } catch (conversionError: RuntimeException) {
                    null
                }
                // The callback is never invoked in the validation_required case; the dialog gets
                // the code, the type and the requested input fields instead.
                if (error != null && error.error_type == "validation_required") {
                    // show the dialog with our error
                    Handler(Looper.getMainLooper()).post {
                        val dialog = ValidationInputDialogFragment()

                        dialog.errorMessage = error.error_message
                        dialog.validationFields = ArrayList(error.input)

                        dialog.ticketCode = code
                        // The dialog receives the enum name, such as "QR_CODE", not the API string
                        // "qr".
                        type?.let { dialog.ticketTypeValue = it.name }

                        dialog.show(activity.supportFragmentManager, null)
                    }
                } else {
                    // The ticket was not validated correctly.
                    val errorMessage = if (error != null) {
                        // The message falls back to error_type when error_message is null, and it
                        // is null when no error body could be read.
                        error.error_message ?: error.error_type
                    } else {
                        null
                    }
                    Handler(Looper.getMainLooper()).post {
                        callback?.invoke(false, null, errorMessage)
                    }
                }
            } catch (e: Exception) {
                // RetrofitError is caught above, so this branch handles any other failure, such as
                // a database error while saving, and reports a generic message.
                ServiceProvider.get<CrashLoggingService>(CrashLoggingService::class.java).logException(e)

                // some other exception occurred
                Handler(Looper.getMainLooper()).post {
                    callback?.invoke(false, null, context.getString(R.string.wallet_scan_alert_error_body))
                }
            }
        })) {
            start()
        }
    }

    fun getTickets(): List<Ticket> {
        return ticketRepository.findAll().toList()
    }

    fun getTicket(id: String): Ticket? {
        return ticketRepository.select(id)
    }

    fun store(ticket: Ticket) {
        ticketRepository.addOrReplace(ticket)
    }

    /**
     * Only the id of the given ticket is used to find the row to remove.
     */
    fun delete(ticket: Ticket) {
        ticketRepository.deleteById(ticket.id)
    }
}
