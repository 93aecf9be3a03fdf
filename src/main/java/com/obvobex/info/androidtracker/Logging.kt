package com.obvobex.info.androidtracker

import android.os.Build
import java.util.regex.Pattern
import org.joda.time.DateTimeZone
import org.joda.time.Instant

private val ANONYMOUS_CLASS = Pattern.compile("(\\$\\d+)+$") // Anonymous inner class e.g. "MainActivity$1"

/**
 * Tag name of the calling class.
 * Skips the stack frames of the logging wrapper.
 */
val tag: String
    get() = Throwable().stackTrace.first {
        // StackFrame for our Log wrapper
        !it.className.contains("com.obvobex.info.androidtracker.Log") &&
                // StackFrame for our extension function Logger -> Log
                !it.className.contains(("Logger\$DefaultImpls"))
    }.createStackElementTag() ?: "androidTracker"

/**
 * Because this is false, v, d and w never write to logcat.
 */
val isLoggingEnabled = false

private fun StackTraceElement.createStackElementTag(): String? {
    // For example, "com.x.MainActivity$1" becomes "MainActivity".
    var tag = className.substringAfterLast('.').substringBefore('$') // Use class name without package or inner class
    val m = ANONYMOUS_CLASS.matcher(tag)
    if (m.find()) {
        tag = m.replaceAll("")
    }
    // Tag length limit was removed in API 24.
    return if (tag.length <= 24 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        tag
    } else tag.substring(0, 24)
}

/**
 * The receiver is epoch millis. The zone defaults to the device's current default zone.
 */
fun Long.toDateTime(zone: DateTimeZone = DateTimeZone.getDefault()) = Instant(this).toDateTime(zone)
