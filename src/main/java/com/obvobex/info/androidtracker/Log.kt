/*
 * Logger that writes to logcat and, when persist is set and ATLog allows it, to ATLog as well,
 * tagged with the calling class. Verbose, debug and warning output reaches logcat only when
 * isLoggingEnabled is true, while error and wtf always go there.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.CrashReporting
import com.obvobex.info.androidtracker.tracking.log.ATLog
import info.obvobex.lib.log.Logger
import kotlin.jvm.JvmStatic

/**
 * [wtf] reports the given exception, or a [CriticalErrorException] when none is given, to [CrashReporting].
 */
object Log : Logger {

    override fun v(message: String, e: Exception?, persist: Boolean) {
        if (isLoggingEnabled) {
            android.util.Log.v(tag, message, e)
        }
        if (persist && ATLog.isPersistLog()) {
            ATLog.v(tag, message)
        }
    }

    override fun d(message: String, e: Exception?, persist: Boolean) {
        if (isLoggingEnabled) {
            android.util.Log.d(tag, message, e)
        }
        if (persist && ATLog.isPersistLog()) {
            ATLog.d(tag, message)
        }
    }

    override fun w(message: String, e: Exception?, persist: Boolean) {
        if (isLoggingEnabled) {
            android.util.Log.w(tag, message, e)
        }
        if (persist && ATLog.isPersistLog()) {
            // The exception is appended as text to the persisted message, so a null exception
            // shows as e=null.
            ATLog.w(tag, "$message e=$e")
        }
    }

    override fun e(message: String, e: Exception?, persist: Boolean) {
        android.util.Log.e(tag, message, e)
        if (persist && ATLog.isPersistLog()) {
            ATLog.e(tag,"$message e=$e")
        }
    }

    override fun wtf(message: String, e: Exception?, persist: Boolean) {
        android.util.Log.wtf(tag, message, e)
        if (persist && ATLog.isPersistLog()) {
            ATLog.wtf(tag, "WTF $message $e")
        }
        CrashReporting.log(e ?: CriticalErrorException(message))
    }

    /**
     * These overloads take the exception first and are exposed as statics for Java callers. Each
     * only reorders its arguments into the matching override.
     */
    @JvmStatic
    fun wtf(e: Exception?, persist: Boolean, message: String) {
        wtf(message, e, persist )
    }

    @JvmStatic
    fun v(e: Exception?, persist: Boolean, message: String) {
        v(message, e, persist )
    }

    @JvmStatic
    fun w(e: Exception?, persist: Boolean, message: String) {
        w(message, e, persist )
    }

}
