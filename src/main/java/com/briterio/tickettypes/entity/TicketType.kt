/*
 * Ticket type record that Gson fills from the API and the ORM stores as a row keyed by the numeric
 * id. The nested styling object is not a column, so its two colors must be copied into the flat
 * list_*_color columns before saving. titleColor and valueColor parse those stored strings on each
 * read.
 */
package com.briterio.tickettypes.entity

import android.graphics.Color

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet

import com.google.gson.annotations.SerializedName

@Entity(repositoryClass = TicketTypeRepository::class)
class TicketType : BaseEntity {

    @Column
    @PrimaryKey
    private var id: Int? = null
    fun getNumericId(): Int? {
        return id
    }

    fun setId(id: Int?) {
        this.id = id
    }

    /**
     * Gives the key as a string: id 7 gives "7", and a null id gives the text "null".
     */
    override fun getId(): String {
        return this.id.toString()
    }

    @Column
    var identifier: String? = null

    @Column
    var name: String? = null

    @Column
    var image: ImageSet? = null

    @Column
    @SerializedName("detail_image")
    var detailImage: ImageSet? = null
    var styling: TicketTypeStyling? = null

    @Column
    var list_title_color: String? = null

    @Column
    var list_value_color: String? = null

    @Column
    var published = true

    @Column
    var modified_at = ""

    @Column
    var deleted_at: String? = null

    @Suppress("unused")
    class TicketTypeStyling {
        var list_title_color: String? = null
        var list_value_color: String? = null
    }

    /**
     * Color.parseColor throws on a malformed string such as "#12", and this turns that into null,
     * as it does for a missing color.
     */
    val titleColor: Int?
        get() = try {
            if (list_title_color != null) Color.parseColor(list_title_color) else null
        } catch (e: Exception) {
            null
        }

    val valueColor: Int?
        get() = try {
            if (list_value_color != null) Color.parseColor(list_value_color) else null
        } catch (e: Exception) {
            null
        }

    companion object {
        const val COLUMN_IDENTIFIER = "identifier"
    }
}
