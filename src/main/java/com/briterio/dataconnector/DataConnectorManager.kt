/*
 * Keeps one process-wide list of DataConnector instances, built by reflection from the class names
 * CoreApp lists, and relays Tracker calls to each of them in list order. initialize must run
 * before get or any use of instance, because instance is lateinit and reading it earlier throws.
 * Every variable or config property call writes the same entry into each connector's
 * userProperties map, with numeric keys turned into strings. The logger, user id, non-fatal and
 * load calls do nothing.
 */
package com.briterio.dataconnector

import android.annotation.SuppressLint
import android.content.Context

import co.selrania.android.analytics.AnalyticsLogger
import co.selrania.android.analytics.Tracker
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

import com.briterio.base.CoreApp

import kotlin.jvm.JvmStatic
import kotlin.reflect.KClass

class DataConnectorManager private constructor(context: Context, debuggable: Boolean = false) : Tracker {

    var dataConnectors : MutableList<DataConnector> = mutableListOf()

    companion object {

        @SuppressLint("StaticFieldLeak")
        lateinit var instance: DataConnectorManager

        @JvmStatic
        fun initialize(context: Context) : DataConnectorManager {
            // Only the first call builds the manager; later calls ignore their context and return
            // the same instance.
            if (!::instance.isInitialized) {
                // Connectors are therefore initialized with the application context, not the
                // caller's activity.
                instance = DataConnectorManager(context.applicationContext)
            }


            return instance
        }

        // Returns null when no connector has that exact class; subclasses do not match.
        fun<T: DataConnector> get(classType: KClass<T>) : T? {
            @Suppress("UNCHECKED_CAST")
            return instance.dataConnectors.firstOrNull { it::class == classType } as T?
        }
    }

    init {
        val app = CoreApp.from(context)

        // Each name is loaded from the com.briterio.dataconnectors package and needs a public
        // no-arg constructor; a failing one is logged and skipped, so the rest still load.
        for (connectorClassName in app.dataConnectors) {
            try {
                val clazz = Class.forName("com.briterio.dataconnectors.$connectorClassName")
                dataConnectors.add(clazz.newInstance() as DataConnector)
            } catch (e: Exception) {
                ServiceProvider.get(CrashLoggingService::class.java).logException(e)
            }
        }

        // Initialization starts only after every class has been tried, and it is not inside the
        // try, so an exception here escapes the constructor.
        for (connector in dataConnectors)
            connector.initialize(context)
    }

    override fun setHashedUserId(hashedUserId: String?): Tracker {
        return this
    }

    override fun trackNonFatal(throwable: Throwable) {
    }

    override fun track(type: String, properties: Map<String, String>?) {

        // Screen calls skip the event_name lookup; each connector gets trackScreenName with the
        // name "screen" and the whole properties map.
        if (type == "screen") {
            for (connector in dataConnectors)
                connector.trackScreenName(type, properties)
            return
        }

        // A non-screen call with null properties or no event_name entry is dropped; track("click",
        // mapOf("event_name" to "buy")) calls trackEvent("buy", …) on each connector, and "click"
        // is not passed on.
        properties?.get("event_name")?.let { eventName ->
            for (connector in dataConnectors)
                connector.trackEvent(eventName, properties)
        }
    }

    override fun setLogger(logger: AnalyticsLogger) {

    }

    override fun setVariable(key: String?, value: Any) {
        // A null key is ignored; otherwise the value overwrites any earlier entry for that key in
        // each connector.
        key?.let { key ->
            for (connector in dataConnectors)
                connector.userProperties[key] = value
        }

    }

    override fun setVariable(key: Int, value: Any) {
        // The Int key becomes its decimal string, so setVariable(3, v) writes key "3", the same
        // entry as setVariable("3", v).
        for (connector in dataConnectors)
            connector.userProperties[key.toString()] = value


    }

    override fun setVariable(key: Float, value: Any) {
        // Float keys go through toString, so 1f is stored under "1.0".
        for (connector in dataConnectors)
            connector.userProperties[key.toString()] = value
    }

    /**
     * Config properties share the userProperties map with variables, so equal keys overwrite each
     * other.
     */
    override fun setConfigProperty(key: String?, value: Any) {
        key?.let { key ->
            for (connector in dataConnectors)
                connector.userProperties[key] = value
        }
    }

    override fun setConfigProperty(key: Int, value: Any) {
        for (connector in dataConnectors)
            connector.userProperties[key.toString()] = value
    }

    override fun setConfigProperty(key: Float, value: Any) {
        for (connector in dataConnectors)
            connector.userProperties[key.toString()] = value
    }

    override fun isLoaded(): Boolean {
        // Reports loaded at all times, matching the empty load.
        return true
    }

    override fun load() {
    }
}
