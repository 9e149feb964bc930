/*
 * Builds the networking stack for the festival API: each get call assembles a new Retrofit
 * RestAdapter whose endpoint comes from CoreApp, whose transport is an OkHttp client wrapped in
 * Ok3Client, and whose converter uses one Gson shared by every adapter. The OkHttp builder gets
 * the Accept-Language interceptor first, and CoreApp.addInterceptors then adds to that same
 * builder before it is built. The shared Gson registers null-safe adapters, so ISO8601Date and
 * LatLng fields accept JSON null as well as their two accepted input shapes. The route helpers
 * read identifiers from string resources, and childEdition compares two editions held by
 * EditionStore.
 */
package com.briterio.base.model.api

import android.content.Context

import co.selrania.android.orm.type.ISO8601Date

import com.briterio.R
import com.briterio.base.CoreApp
import com.briterio.base.model.api.interceptor.AcceptLanguageHeaderInterceptor
import com.briterio.edition.model.provider.EditionStore
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.jakewharton.retrofit.Ok3Client

import okhttp3.OkHttpClient

import retrofit.RestAdapter
import retrofit.converter.GsonConverter

/**
 * Entry point to the festival API: the rest adapter on the app's API url (CoreApp.getApiUrl), the
 * OkHttp client and the shared Gson, and the route identifiers of the festival and edition.
 */
object Api {

    /**
     * Created on first use and then reused, so every adapter built by get or
     * createRestAdapterBuilder shares the same type adapters; nullSafe turns a JSON null into null
     * before the adapters' read and write, which both expect a value.
     */
    private val sharedGson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(ISO8601Date::class.java, ISO8601DateAdapter().nullSafe())
            .registerTypeAdapter(LatLng::class.java, LatLngAdapter().nullSafe())
            .create()
    }

    /**
     * A rest adapter on the API url, e.g. `Api.get(context).create(ArtistService::class.java)`.
     */
    @JvmStatic
    operator fun get(context: Context): RestAdapter = createRestAdapterBuilder(context).build()

    /**
     * For callers that add their own request interceptor or endpoint before building.
     */
    @JvmStatic
    fun createRestAdapterBuilder(context: Context): RestAdapter.Builder =
        RestAdapter.Builder()
            .setEndpoint(CoreApp.from(context).apiUrl)
            .setClient(Ok3Client(getOkHttpClient(context)))
            .setConverter(GsonConverter(getGson()))

    /**
     * The client sends the user's language and carries what the app adds in
     * CoreApp.addInterceptors.
     */
    @JvmStatic
    fun getOkHttpClient(context: Context): OkHttpClient =
        CoreApp.from(context)
            .addInterceptors(
                OkHttpClient.Builder()
                    .addInterceptor(AcceptLanguageHeaderInterceptor(context.applicationContext))
            )
            .build()

    /**
     * Returns the same instance the converter uses, so JSON parsed through it reads dates and
     * coordinates the same way.
     */
    @JvmStatic
    fun getGson(): Gson = sharedGson

    @JvmStatic
    fun festival(context: Context): String = context.getString(R.string.festivalRouteIdentifier)

    @JvmStatic
    fun edition(context: Context): String = context.getString(R.string.editionRouteIdentifier)

    /**
     * The route identifier of the selected child edition, or null while the parent edition (or
     * nothing) is selected, so that `child_edition` is left out of the request.
     */
    @JvmStatic
    fun childEdition(context: Context): String? {
        val store = EditionStore(context)
        val selected = store.getSelectedEdition() ?: return null
        // Example: a selected route identifier "summer" against edition data "main" gives
        // "summer"; if both are "main" the result is null; when getEditionData is null, any
        // selected identifier is returned.
        return selected.route_identifier.takeIf { it != store.getEditionData()?.route_identifier }
    }

    /**
     * Dates come as ISO 8601 text or as epoch milliseconds; they are written back as milliseconds.
     */
    private class ISO8601DateAdapter : TypeAdapter<ISO8601Date>() {
        /**
         * Only non-null values arrive here, because the adapter is registered through nullSafe.
         */
        override fun write(out: JsonWriter, value: ISO8601Date) {
            out.value(value.value)
        }

        /**
         * A NUMBER token goes to the long constructor and any other token to the string one, so
         * 1500000000000 and "…T12:00:00Z" both work; a boolean or object token makes nextString
         * throw.
         */
        override fun read(reader: JsonReader): ISO8601Date =
            if (reader.peek() == JsonToken.NUMBER) ISO8601Date(reader.nextLong())
            else ISO8601Date(reader.nextString())
    }

    /**
     * Coordinates are `{"lat": .., "lng": ..}`; `latitude`/`longitude` are read as well.
     */
    private class LatLngAdapter : TypeAdapter<LatLng>() {
        override fun write(out: JsonWriter, value: LatLng) {
            out.beginObject().name("lat").value(value.latitude).name("lng").value(value.longitude).endObject()
        }

        override fun read(reader: JsonReader): LatLng {
            // Missing keys stay at 0.0, so an empty object yields LatLng(0.0, 0.0) rather than
            // failing.
            var lat = 0.0
            var lng = 0.0
            reader.beginObject()
            while (reader.hasNext()) {
                // A repeated key keeps its last value, and unknown keys are consumed with
                // skipValue so extra or nested fields don't derail the reader.
                when (reader.nextName()) {
                    "lat", "latitude" -> lat = reader.nextDouble()
                    "lng", "lon", "longitude" -> lng = reader.nextDouble()
                    else -> reader.skipValue()
                }
            }
            // Consumes the closing brace so the enclosing reader continues at the next token.
            reader.endObject()
            return LatLng(lat, lng)
        }
    }
}
