/*
 * Stores one Edition as JSON through a storage-backed delegate and tracks which edition, the
 * parent or one of its children, is selected by its route_identifier as text. Writes go through
 * setEditionData, which sorts dates before serializing, and every getter parses the stored JSON
 * again on each call. Selection lookups and getShouldSelectEdition both depend on the stored
 * edition and the stored id together.
 */
package com.briterio.edition.model.provider

import android.content.Context
import com.briterio.base.model.api.Api
import com.briterio.core.Key
import com.briterio.core.Prefs
import com.briterio.core.PrefsStorage
import com.briterio.core.Storage
import com.briterio.edition.model.database.entity.Edition
import com.google.gson.Gson

class EditionStore @JvmOverloads constructor(
    private val context: Context,
    storage: Storage = PrefsStorage(context)
) {

    private val gson: Gson by lazy {
        Api.getGson()
    }

    /**
     * The setter is private so that writes go only through setEditionData, which keeps the dates
     * sorted.
     */
    var rawEditionData: String? by Prefs(storage, Key.EDITION_DATA)
        private set

    var selectedEditionId: String? by Prefs(storage, Key.SELECTED_EDITION, "default")

    fun getEditionData(): Edition? =
        rawEditionData?.let {
            gson.fromJson<Edition>(it, Edition::class.java)
        }

    fun setEditionData(value: Edition?) {
        // Sorts the parent's dates and each child's dates by ascending start_date; null lists stay
        // null and a null edition is passed on unchanged.
        val processedEdition = value?.copy(
            dates = value.dates?.sortedBy { it.start_date },
            children = value.children?.map {
                it.copy(
                    dates = it.dates?.sortedBy {
                        it.start_date
                    }
                )
            }
        )

        rawEditionData = gson.toJson(processedEdition)
    }

    /**
     * The selected edition id is the edition's route_identifier or 'default'.
     */
    fun getSelectedEdition(): Edition? {
        val selectedId = selectedEditionId
        // The default value, null and the parent's own identifier all resolve to the parent; any
        // other id is searched among the children, so an id that no child has yields null.
        return when {
            selectedId == "${getEditionData()?.route_identifier}" -> getEditionData()
            selectedId == "default" -> getEditionData()
            selectedId == null -> getEditionData()
            else -> getEditionData()?.children?.firstOrNull { "${it.route_identifier}" == selectedId }
        }
    }

    fun setSelectedEdition(value: Edition?) {
        // Clearing the selection with null makes getSelectedEdition fall back to the parent.
        selectedEditionId = value?.let { "${it.route_identifier}" } //if a child is selected (or null)
    }

    /**
     * This is also true if a selected selector is not found.
     */
    fun getShouldSelectEdition(): Boolean =
        when {
            // Without children there is nothing to choose, so no selection is needed.
            getEditionData()?.children.isNullOrEmpty() -> {
                false // if parent doesn't have children
            }
            (getEditionData()?.route_identifier != getSelectedEdition()?.route_identifier) -> {
                // A selection differing from the parent needs choosing only when no child matches
                // it; for an unknown id the selection is null, and no child is expected to carry a
                // null identifier, so this gives true.
                getEditionData()?.children?.firstOrNull {
                    it.route_identifier == getSelectedEdition()?.route_identifier
                } == null
            }
            else -> true
        }


}
