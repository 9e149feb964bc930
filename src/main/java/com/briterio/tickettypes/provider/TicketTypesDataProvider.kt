/*
 * Keeps the local ticket type table in step with the API and answers lookups from it. onCreate
 * must run first to build the Retrofit service. sync then pages through the remote list, copying
 * styling colors, deleting or upserting each item and reporting its date, and broadcasts ACTION
 * once paging completes. getTicketType and deleteAll work on the same repository.
 */
package com.briterio.tickettypes.provider

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import co.selrania.android.orm.query.filter.EqualsFilter

import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProvider
import com.briterio.tickettypes.api.TicketTypesService
import com.briterio.tickettypes.entity.TicketType
import com.briterio.tickettypes.entity.TicketTypeRepository

import java.util.Calendar

class TicketTypesDataProvider : DataProvider() {
    private lateinit var ticketTypesService: TicketTypesService
    private val ticketTypesRepository: TicketTypeRepository
        get() = DatabaseStorage.get(context).getRepository(TicketType::class.java) as TicketTypeRepository

    override fun onCreate(context: Context) {
        super.onCreate(context)

        // The service is lateinit, so calling sync before onCreate throws
        // UninitializedPropertyAccessException.
        ticketTypesService = Api.get(getContext()).create(TicketTypesService::class.java)
    }

    fun sync() {
        val festival: String = Api.festival(context)
        val edition: String = Api.edition(context)
        val childEdition = Api.childEdition(context)

        object : PagedCall<TicketType>() {
            override fun onCall(page: Int): ApiResult<TicketType> {
                // Page 1 sends a null page, which Retrofit leaves out of the query, so the first
                // request has no p parameter. Later pages pass their number, and every request
                // asks for at most 50 items.
                return ticketTypesService.getTicketTypes(
                    festival,
                    edition,
                    childEdition,
                    50,
                    if (page == 1) null else page
                )
            }

            override fun onReceivedObject(
                obj: TicketType,
                latestLocalChangeDate: Calendar?
            ): Boolean {
                // Styling is not stored, so its colors are flattened into columns before the save.
                // A missing styling sets both columns to null.
                obj.list_title_color = obj.styling?.list_title_color
                obj.list_value_color = obj.styling?.list_value_color

                // A non-empty deleted_at removes the row even if modified_at is newer.
                if (!obj.deleted_at.isNullOrEmpty()) {
                    announceModificationDate(obj.deleted_at)
                    // Deletion uses the string form of the id, so a ticket type with id 7 removes
                    // row "7".
                    ticketTypesRepository.deleteById(obj.getId())
                } else {
                    announceModificationDate(obj.modified_at)
                    ticketTypesRepository.addOrUpdate(obj)
                }

                // The returned result decides whether paging continues, comparing the item's
                // latest date with the last local change; an empty deleted_at counts as not
                // deleted here, as in the check above.
                return isDateBeforeModifiedDate(
                    if (TextUtils.isEmpty(obj.deleted_at)) obj.modified_at else obj.deleted_at,
                    latestLocalChangeDate
                )
            }

            override fun onCompleted() {
                super.onCompleted()

                // Receivers registered for ACTION learn that the ticket type table may have
                // changed.
                val intent = Intent(ACTION)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }.start(context, TicketType::class.java, "tickettype")
    }

    /**
     * Returns the first row whose identifier column equals the given value, or null if no row
     * matches.
     */
    fun getTicketType(identifier: String): TicketType? {
        return ticketTypesRepository.select()
                .where(EqualsFilter(TicketType.COLUMN_IDENTIFIER, identifier))
                .first()
    }

    fun deleteAll() {
        ticketTypesRepository.deleteAll()
    }

    companion object {
        /**
         * The action string is the provider's fully qualified class name, so it cannot clash with
         * another provider's action.
         */
        val ACTION = TicketTypesDataProvider::class.java.name
    }
}
