package com.briterio.edition.model.database.entity

import android.content.Context
import co.selrania.android.orm.type.ISO8601Date
import com.briterio.base.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Builds a display string for the edition dates, a single day or a "{from}"/"{to}" range; returns
 * an empty string when either date is missing or unparseable.
 */
fun Edition.getFormattedDates(context: Context,
                              longFormat: () -> String = { context.getString(R.string.edition_select_item_dateformat) },
                              rangeFormat: () -> String = { context.getString(R.string.edition_select_item_daterange) }): String {
    val sdf = SimpleDateFormat(longFormat(), Locale.getDefault())

    val sd: Calendar
    val ed: Calendar
    try {
        // The !! throws on a null date, and the catch below turns that into the empty result.
        sd =  ISO8601Date.ISO8601.toCalendar(this.start_date!!)
        ed = ISO8601Date.ISO8601.toCalendar(this.end_date!!)
    } catch (ex: Exception) {
        return ""
    }

    // The edition's own time zone decides which calendar day each instant falls on.
    if (time_zone != null) {
        sd.timeZone = TimeZone.getTimeZone(time_zone)
        ed.timeZone = TimeZone.getTimeZone(time_zone)
    }

    // Move the end date back 8 hours before comparing the days
    ed.add(Calendar.HOUR_OF_DAY, -8)

    // Only DAY_OF_YEAR is compared, so the same date in different years counts as one day.
    if (sd[Calendar.DAY_OF_YEAR] == ed[Calendar.DAY_OF_YEAR])
        return sdf.format(sd.time)

    val from = sdf.format(sd.time)
    val to = sdf.format(ed.time)

    return rangeFormat().replace("{from}", from).replace("{to}", to)
}

/**
 * Cache path for a downloaded splash image, keyed by edition alias and URL hash so a new URL gets
 * a new file.
 */
fun Edition.getSplashBgFile(context: Context, imageUrl: String?) : File? {
    val folder = context.externalCacheDir?.path

    return if (imageUrl != null)
        File(folder + "/" + "splash_" + this.edition_alias + "_" + imageUrl.hashCode() + ".png")
    else
        null
}

fun Edition.getFeedBgFile(context: Context, imageUrl: String?) : File? {
    val folder = context.externalCacheDir?.path

    return if (imageUrl != null)
        File(folder + "/" + "feed_bg_" + this.edition_alias + "_" + imageUrl.hashCode() + ".png")
    else
        null
}

/**
 * This prefix has no underscore before the alias, unlike the other two.
 */
fun Edition.getFeedHeroFile(context: Context, imageUrl: String?) : File? {
    val folder = context.externalCacheDir?.path

    return if (imageUrl != null)
        File(folder + "/" + "feed_hero" + this.edition_alias + "_" + imageUrl.hashCode() + ".png")
    else
        null
}
