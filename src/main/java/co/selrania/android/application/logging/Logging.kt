/*
 * Sends log messages to Logcat and to a crash-logging service, each behind its own switch on
 * Logging. The public log functions pick a level and a tag, then hand off to both sinks, and
 * return at once when both switches are off.
 */
package co.selrania.android.application.logging

import android.util.Log

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService

object Logging {

    var logToLogcat = false

    var logToFabric = false

    val hasLogging
        get() = logToLogcat || logToFabric

}

fun log(
    message: String? = null,
    tag: String? = null,
    level: Int = -1,
    throwable: Throwable? = null
) {
    if (!Logging.hasLogging)
        return
    // Level -1 means unset: it becomes ERROR if a throwable is given, else DEBUG.
    val lvl = if (level == -1)
        if (throwable != null) Log.ERROR else Log.DEBUG
    else
        level
    // Without a tag, the caller's simple class name is read from a stack trace.
    val calledFrom = tag ?: getCallingClass()
    logcatLog(calledFrom, message ?: "" , lvl, throwable)
    fabricLog(calledFrom, message, throwable)
}

/**
 * The lambda runs only after the logging check, so the string isn't built when logging is off.
 */
fun log(
    tag: String? = null,
    level: Int = -1,
    throwable: Throwable? = null,
    messageBuilder: (() -> String)
) {
    if (!Logging.hasLogging)
        return
    log(messageBuilder(), tag, level, throwable)
}

fun Throwable.log(
    message: String? = null,
    tag: String? = null,
    level: Int = -1
) = log(message, tag, level, this)

// Skips the frames of this file to find the class that asked for the log
private fun getCallingClass() = Exception().stackTrace.find {
    // Frames from this file, and frames with no file name, are skipped.
    it.fileName?.startsWith("Logging.kt") == false
}?.className?.substringAfterLast('.')?.substringBefore('$')
        ?: Logging::class.java.simpleName

/**
 * Unknown levels fall back to debug.
 */
private fun logcatLog(tag: String, message: String, level: Int, throwable: Throwable?) {
    if (!Logging.logToLogcat)
        return
    when(level) {
        Log.VERBOSE -> Log.v(tag, message, throwable)
        Log.DEBUG -> Log.d(tag, message, throwable)
        Log.INFO -> Log.i(tag, message, throwable)
        Log.WARN -> Log.w(tag, message, throwable)
        Log.ERROR -> Log.e(tag, message, throwable)
        Log.ASSERT -> Log.wtf(tag, message, throwable)
        else -> Log.d(tag, message, throwable)
    }
}

private fun fabricLog(tag: String, message: String?, throwable: Throwable?) {
    if (!Logging.logToFabric)
        return
    // Tag Feed and message loaded give Feed: loaded; a null message sends only the throwable.
    val msg = if (message != null) "$tag: $message" else null
    ServiceProvider.get(CrashLoggingService::class.java).run {
        msg?.let(this::log)
        throwable?.let(this::logException)
    }
}
