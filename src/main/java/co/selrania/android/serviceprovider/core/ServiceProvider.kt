/*
 * Holds one service per interface class in a concurrent map, with logcat-backed fallbacks for
 * logging and crash logging. Callers register an implementation under its interface and fetch it
 * with get, which prefers the registered one over a default. The crash-logging fallback looks up
 * the logging service on every call, so it follows whichever logger is registered later.
 */
package co.selrania.android.serviceprovider.core

import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.DefaultLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import java.util.concurrent.ConcurrentHashMap

/**
 * Global registry of services by their interface.
 *
 * Logging and crash logging are used before the app registers its own, so until then
 * these come from defaults that write to logcat. Any other service is null until registered.
 */
object ServiceProvider {

    private val services = ConcurrentHashMap<Class<*>, IService>()

    /**
     * Built the first time a lookup misses the registry; the DefaultLoggingService in it is
     * created enabled.
     */
    private val defaults: Map<Class<*>, IService> by lazy {
        mapOf(
            LoggingService::class.java to DefaultLoggingService(true),
            CrashLoggingService::class.java to LoggingCrashLoggingService
        )
    }

    @JvmStatic
    fun <T : IService> register(clazz: Class<T>, service: T) {
        // A second registration for the same class replaces the first.
        services[clazz] = service
    }

    @JvmStatic
    operator fun <T : IService?> get(clazz: Class<T>): T {
        // A class that is neither registered nor has a default gives null, which the nullable
        // bound on T allows.
        @Suppress("UNCHECKED_CAST")
        return (services[clazz] ?: defaults[clazz]) as T
    }

    /**
     * Crash logging that writes to the logging service, used until a real one is registered.
     */
    private object LoggingCrashLoggingService : CrashLoggingService {

        private const val TAG = "CrashLogging"

        private fun logging() = get(LoggingService::class.java)

        override fun start() {}

        override fun log(msg: String?) = logging().log(TAG, msg)

        /**
         * Exceptions are logged at priority 1, the error level.
         */
        override fun logException(throwable: Throwable?) = logging().log(1, TAG, throwable)

        override fun setUserId(id: String?) = set("user_id", id)

        override fun setUserName(userName: String?) = set("user_name", userName)

        override fun setUserEmail(userEmail: String?) = set("email", userEmail)

        override fun set(key: String, value: Boolean) = logging().log(TAG, "$key = $value")

        override fun set(key: String, value: Double) = logging().log(TAG, "$key = $value")

        override fun set(key: String, value: Float) = logging().log(TAG, "$key = $value")

        override fun set(key: String, value: Int) = logging().log(TAG, "$key = $value")

        override fun set(key: String, value: String?) = logging().log(TAG, "$key = $value")
    }
}
