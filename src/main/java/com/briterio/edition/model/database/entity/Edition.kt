/*
 * Models an edition record whose fields are all nullable or defaulted, plus views derived from it:
 * its timing state against the current clock, menu items filtered by module availability, a
 * localized date or date-range label, and cache file paths for its splash, feed background and
 * hero images. Dates are kept as ISO 8601 strings and parsed on each call. A missing or
 * unparseable date gives UNKNOWN or an empty label rather than an exception.
 */
package com.briterio.edition.model.database.entity

import android.content.Context
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.orm.type.ImageSet
import com.briterio.base.Modules
import com.briterio.base.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.JvmField

data class Edition(
    @JvmField var name: String? = null,
    @JvmField var year: String? = null,
    @JvmField var start_date: String? = null,
    @JvmField var end_date: String? = null,
    @JvmField var time_zone: String? = null,
    @JvmField var ar_enabled: Boolean = false,
    @JvmField var partner_uri: String? = null,
    @JvmField var static_map_bg_color: String? = null,
    @JvmField var static_map_image: ImageSet? = null,
    @JvmField var playlist_uri: String? = null,

    @JvmField var dates: List<EditionDate>? = null,
    @JvmField var children: List<Edition>? = null,
    @JvmField var edition_alias: String? = null,
    @JvmField var route_identifier: String? = null,
    @JvmField var sns_topic_arn: String? = null,
    @JvmField var menu_items: List<EditionMenuItem>? = null,

    @JvmField var more_header_image: ImageSet? = null,
    @JvmField var more_header_link: ItemLink? = null,
    @JvmField var custom_fields: Map<String, Any>? = null,
    @JvmField var splash_image: ImageSet? = null,

    @JvmField var feed_background_image: ImageSet? = null,
    @JvmField var feed_hero_image: ImageSet? = null,
    @JvmField var feed_background_color: String? = null,
    @JvmField var links: EditionLinks? = null

) {
    /**
     * BEFORE, DURING and AFTER come only from a successful parse of both dates; anything else
     * gives UNKNOWN.
     */
    enum class State {
        UNKNOWN, BEFORE, DURING, AFTER
    }

    // Where the current time lies relative to the edition's start and end dates
    val currentState: State
        get() {

            if (start_date == null || end_date == null) {
                return State.UNKNOWN
            }

            // The clock is read fresh on each access, so two reads of currentState on the same
            // instance can differ.
            val now = System.currentTimeMillis()

            val start: Calendar
            val end: Calendar
            try {
                start = ISO8601Date.ISO8601.toCalendar(start_date!!)
                end = ISO8601Date.ISO8601.toCalendar(end_date!!)
            } catch (e: Exception) {
                return State.UNKNOWN
            }

            if (now < start.timeInMillis) {
                return State.BEFORE
            }

            // Both bounds are inclusive: with start 1000, end 2000 and now 2000, the result is
            // DURING.
            return if (end.timeInMillis < now) {
                State.AFTER
            } else State.DURING

        }

    // Menu items whose module is not disabled
    @delegate:Transient
    val enabled_menu_items: List<EditionMenuItem> by lazy {
        // Computed once on first access, so later changes to menu_items are not reflected; a null
        // list gives an empty one.
        menu_items?.filter { !Modules.moduleIsDisabled(it) } ?: emptyList()
    }

}

fun Edition.getFormattedDates(context: Context,
                              longFormat: () -> String = { context.getString(R.string.edition_select_item_dateformat) },
                              rangeFormat: () -> String = { context.getString(R.string.edition_select_item_daterange) }): String {
    // longFormat is invoked here even when parsing below fails and an empty string is returned.
    val sdf = SimpleDateFormat(longFormat(), Locale.getDefault())

    val sd: Calendar
    val ed: Calendar
    // A null start_date or end_date throws from !! and is caught like a parse error.
    try {
        sd =  ISO8601Date.ISO8601.toCalendar(this.start_date!!)
        ed = ISO8601Date.ISO8601.toCalendar(this.end_date!!)
    } catch (ex: Exception) {
        return ""
    }

    // Zones are set before reading day fields, so the comparison and output follow the edition's
    // zone instead of the device default.
    if (time_zone != null) {
        sd.timeZone = TimeZone.getTimeZone(time_zone)
        ed.timeZone = TimeZone.getTimeZone(time_zone)
        sdf.timeZone = TimeZone.getTimeZone(time_zone)
    }

    // Move the end date back 8 hours before comparing the days
    ed.add(Calendar.HOUR_OF_DAY, -8)

    // Example: start at 10:00 and end at 03:00 the next day; the shifted end is 19:00 on the start
    // day, so a single date is printed.
    if (sd[Calendar.DAY_OF_YEAR] == ed[Calendar.DAY_OF_YEAR])
        return sdf.format(sd.time)

    val from = sdf.format(sd.time)
    // The shifted end is what gets formatted, so a range ending shortly after midnight shows the
    // previous day as its last date.
    val to = sdf.format(ed.time)

    // rangeFormat must contain the literal {from} and {to} placeholders; a missing one leaves that
    // date out.
    return rangeFormat().replace("{from}", from).replace("{to}", to)
}

/**
 * The name combines edition_alias with the URL's hashCode, so the same edition and URL map to the
 * same path, and a new URL gives a new file. A null URL yields null.
 */
fun Edition.getSplashBgFile(context: Context, imageUrl: String?) : File? {
    val folder = context.externalCacheDir?.path

    return if (imageUrl != null)
        File(folder + "/" + "splash_" + this.edition_alias + "_" + imageUrl.hashCode() + ".png")
    else
        null
}

/**
 * Same naming scheme as the splash file, with a feed_bg_ prefix so the two caches stay apart.
 */
fun Edition.getFeedBgFile(context: Context, imageUrl: String?) : File? {
    val folder = context.externalCacheDir?.path

    return if (imageUrl != null)
        File(folder + "/" + "feed_bg_" + this.edition_alias + "_" + imageUrl.hashCode() + ".png")
    else
        null
}

/**
 * Same scheme for the hero image, using the feed_hero prefix.
 */
fun Edition.getFeedHeroFile(context: Context, imageUrl: String?) : File? {
    val folder = context.externalCacheDir?.path

    return if (imageUrl != null)
        File(folder + "/" + "feed_hero" + this.edition_alias + "_" + imageUrl.hashCode() + ".png")
    else
        null
}
