/*
 * Holds the application context in a singleton so refresh can run later without being given one.
 * init must come first: it sets up Restring, loads every language saved in the preferences as one
 * JSON object per language key, and selects the app's current locale. refresh fetches the current
 * language, applies it at once and overwrites that language's saved JSON, which the next init
 * reads back.
 */
package com.briterio.toa

import android.annotation.SuppressLint
import android.content.Context
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import dev.b3nedikt.restring.Restring
import org.json.JSONObject
import java.util.Locale

/**
 * Keeps the app's strings up to date over the air: refresh downloads the strings of the app
 * language and hands them to Restring; the last download is kept for the next start.
 */
object TranslationsOverAirService {

    private const val PREFS = "TranslationsOverAir"

    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        // The application context lives as long as the process, so keeping it here holds on to no
        // activity.
        val appContext = context.applicationContext ?: context
        this.context = appContext
        Restring.init(appContext)

        // Strings downloaded before, per language
        val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Values that are not strings are skipped; each key is a language code turned into a
        // Locale, so the key de gives Locale("de").
        for ((language, json) in prefs.all) {
            (json as? String)?.let { Restring.putStrings(Locale(language), parse(it)) }
        }
        Restring.setLocale(Locale(CoreApp.from(appContext).currentLocale))
    }

    /**
     * Downloads the strings of the current app language; does nothing before init.
     */
    fun refresh() {
        // Before init there is no context, and refresh returns without doing anything.
        val ctx = context ?: return
        val language = CoreApp.from(ctx).currentLocale
        try {
            // Retrofit runs this call synchronously and blocks the calling thread; a null body
            // ends refresh with nothing changed.
            val strings = Api.get(ctx).create(TranslationsService::class.java)
                    .translations(Api.festival(ctx), Api.edition(ctx), language)
                    ?: return
            val locale = Locale(language)
            // Copied into a map with CharSequence values, the value type putStrings takes.
            Restring.putStrings(locale, HashMap<String, CharSequence>(strings))
            Restring.setLocale(locale)
            // Saved only after Restring has taken the strings, so any exception before this point
            // leaves the earlier saved copy in place.
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(language, JSONObject(strings as Map<*, *>).toString())
                    .apply()
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        }
    }

    private fun parse(json: String): Map<String, CharSequence> {
        val obj = JSONObject(json)
        // Rebuilds the name-to-text map in the form refresh saved it, each value read as text.
        return obj.keys().asSequence().associateWith { obj.getString(it) }
    }
}
