/*
 * Binds a Performance to a list row showing its stage, name, and a combined date and time line.
 * bind looks up the child views, resolves the stage color and the edition date, and optionally
 * wires up an open-stage button and a favorite button. It then colors all three texts with the
 * stage color, or restores the colors cached on the first bind, so a reused row never keeps stale
 * styling.
 */
package com.briterio.performers.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.util.onClick

import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.R
import com.briterio.performers.model.database.entity.Performance

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.roundToInt

class DetailPerformanceListItemView : IBindableView<Performance>, LinearLayout {

    /**
     * Formats the start day as weekday, day, abbreviated month and year, using the device locale
     * read when the view is created.
     */
    private val dateFormat = SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault())

    /**
     * Holds the original stage, name and date text colors, captured on the first bind so a reused
     * view can be reset when the next performance has no stage color.
     */
    private var defaultTextColors: Array<ColorStateList>? = null

    /**
     * Only the XML inflation constructor exists, so the view must come from a layout that contains
     * the child ids looked up in bind.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    override fun bind(model: Performance) {
        val btnOpenStage = findViewById<FrameLayout>(R.id.btnOpenStage)
        val txtOpenStage = findViewById<TextView>(R.id.txtOpenStage)
        val txtStage = findViewById<TextView>(R.id.txtStage)
        val txtName = findViewById<TextView>(R.id.txtName)
        val txtDate = findViewById<TextView>(R.id.txtDate)
        // Order matters: index 0 is stage, 1 is name and 2 is date, matching the reset at the end
        // of bind.
        val defaults = defaultTextColors ?: arrayOf(txtStage.textColors, txtName.textColors, txtDate.textColors).also { defaultTextColors = it }

        val artist = model.artist?.get()
        val editionDataProvider = DataProviders.from(context).get(EditionDataProvider::class.java)
        val edition = editionDataProvider.findEditionDate(model.edition_day_id)

        var timeName: String? = null
        var stageName: String? = null
        var dateInfo: String? = null
        // -1 marks that no stage was found; the texts then revert to the cached default colors.
        var color = -1

        if (model.stage != null && model.stage.get() != null) {
            val stage = model.stage.get()

            stageName = stage.name

            // An empty or null stage color falls back to the brand color.
            val stageColor = if (!TextUtils.isEmpty(stage.color)) {
                Color.parseColor(stage.color)
            } else {
                ContextCompat.getColor(getContext(), R.color.main_brand_color)
            }

            color = stageColor

            val poi = stage.poi?.get()
            // The open-stage button is shown only for a published point of interest.
            if (poi == null || !poi.published) {
                btnOpenStage.visibility = View.GONE
            } else {
                val stageButtonBackground = GradientDrawable()
                // The outline has a 2.64dp corner radius and a 0.88dp stroke in the stage color,
                // rounded to whole pixels for setStroke.
                stageButtonBackground.cornerRadius = ScreenUtils.dp2px(context, 2.64f)
                stageButtonBackground.setStroke(ScreenUtils.dp2px(context, 0.88f).roundToInt(), stageColor)
                btnOpenStage.background = stageButtonBackground

                txtOpenStage.setTextColor(stageColor)
                // The compound drawable is tinted with the color just set, so the icon matches the
                // label.
                TextViewCompat.setCompoundDrawableTintList(txtOpenStage, ColorStateList.valueOf(txtOpenStage.currentTextColor))

                btnOpenStage.visibility = View.VISIBLE

                btnOpenStage.onClick {
                    val app = CoreApp.from(context)
                    app.open(context, app.uriBuilder.setPath("dynamicmap/poi/${poi.id}").build())
                }
            }
        } else {
            btnOpenStage.visibility = View.GONE
        }

        // Timing text is built only for a real time range in a known edition, using the edition's
        // time zone; equal start and end gives no time text.
        if (model.start_time != model.end_time && edition != null) {
            timeName = model.getFormattedTimingInfo(getContext(), edition.time_zone)
        } else {
            timeName = null
        }

        if (edition != null) {
            try {
                // The performance start is used only when both ends are set and differ; otherwise
                // the edition start date is used, so a performance with equal start and end shows
                // the edition's first day.
                val startTime = if (!(model.start_time.isNullOrEmpty()) && !(model.end_time.isNullOrEmpty()) && model.start_time != model.end_time) {
                    model.start_time
                } else {
                    edition.start_date
                }

                val calendar = ISO8601Date.ISO8601.toCalendar(startTime!!)
                dateInfo = dateFormat.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()

                dateInfo = edition.name
            }

        }

        val favoriteButton = findViewById<ColoredFavoriteButton>(R.id.favoriteButton)
        // The favorite button is optional in the layout, so it is configured only when present.
        if (favoriteButton != null) {
            favoriteButton.setTrackingInfo(artist?.name, "lineup")
            favoriteButton.setType(FavoriteButton.TYPE_COLOR)
            favoriteButton.bind(model)
        }

        txtStage.text = stageName
        txtName.text = model.name?.trim()
        txtName.visibility = if (model.name.isNullOrEmpty()) View.GONE else View.VISIBLE
        // With no date and a time of 20:00, the text " 20:00" is trimmed to "20:00"; with both
        // missing the text is empty and the view is hidden.
        txtDate.text = ((dateInfo ?: "") + " " + (timeName ?: "")).trim()
        txtDate.visibility = if (dateInfo.isNullOrEmpty() && timeName.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Both branches set all three colors, so a recycled row never keeps the previous stage's
        // color.
        if (color != -1) {
            txtStage.setTextColor(color)
            txtDate.setTextColor(color)
            txtName.setTextColor(color)
        } else {
            txtStage.setTextColor(defaults[0])
            txtName.setTextColor(defaults[1])
            txtDate.setTextColor(defaults[2])
        }

    }
}
