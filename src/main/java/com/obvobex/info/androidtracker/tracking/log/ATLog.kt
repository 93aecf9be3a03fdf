/*
 * Stores tagged log messages in a LogDB when persistence is on, and reads them back as formatted
 * text. Each level method checks the persistence flag and the database reference, then runs the
 * insert in a background IO coroutine so the caller never waits on the write. init must run first:
 * it reads the PERSIST_LOGS preference and opens the database asynchronously, so messages logged
 * before that coroutine finishes are dropped. The two readers walk a cursor row by row and build
 * their text blocks from it.
 */
package com.obvobex.info.androidtracker.tracking.log

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.toDateTime
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTimeZone

object ATLog {
    /**
     * SupervisorJob keeps one failed insert or clear from cancelling the scope, so later log calls
     * can still launch.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Set by init and cleared by disableLogs; a message is stored only when this is true and logDB
     * is non-null.
     */
    internal var persistLog = false
    internal var logDB: LogDB? = null

    private const val INFO = "I"
    private const val VERBOSE = "V"
    private const val WARNING = "W"
    private const val DEBUG = "D"
    private const val ERROR = "E"
    private const val WTF = "WTF"

    @JvmStatic
    fun wtf(tag: String, msg: String) {
        if (logDB != null && persistLog) {
            // The safe call reads logDB again inside the coroutine, so if close nulls it after the
            // check, the insert is skipped.
            ioScope.launch { logDB?.insertLoggedMessage(WTF, tag, msg) }
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (logDB != null && persistLog) {
            ioScope.launch { logDB?.insertLoggedMessage(ERROR, tag, msg) }
        }
    }

    @JvmStatic
    fun v(tag: String, msg: String) {
        if (logDB != null && persistLog) {
            ioScope.launch { logDB?.insertLoggedMessage(VERBOSE, tag, msg) }
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (logDB != null && persistLog) {
            ioScope.launch { logDB?.insertLoggedMessage(INFO, tag, msg) }
        }
    }

    @JvmStatic
    fun d(tag: String, msg: String, ignorePersistFlag: Boolean = false) {
        // ignorePersistFlag lets a debug message be stored while persistence is off, as long as
        // the database is open.
        if (logDB != null && (persistLog || ignorePersistFlag)) {
            ioScope.launch { logDB?.insertLoggedMessage(DEBUG, tag, msg) }
        }
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        if (logDB != null && persistLog) {
            ioScope.launch { logDB?.insertLoggedMessage(WARNING, tag, msg) }
        }
    }

    /**
     * Enables log recording.
     */
    fun enableLogs(context: TrackerApp) {
        val editor = context.preferences.edit()
        editor.putBoolean("PERSIST_LOGS", true)
        // commit writes the preference synchronously; init then reads it back, sets the flag and
        // opens the database.
        editor.commit()
        init(context)
    }

    fun disableLogs(context: TrackerApp) {
        val editor = context.preferences.edit()
        editor.putBoolean("PERSIST_LOGS", false)
        editor.commit()
        // Only the flag is cleared and the database stays open, so d calls with ignorePersistFlag
        // still record.
        persistLog = false
    }

    fun isEnabled(context: TrackerApp): Boolean {
        return context.preferences.getBoolean("PERSIST_LOGS", false)
    }

    fun isPersistLog(): Boolean {
        return persistLog
    }

    fun init(context: TrackerApp) {
        ioScope.launch {
            // The flag is set before logDB is assigned; until logDB is non-null, every level
            // method returns without storing.
            persistLog = isEnabled(context)
            logDB = LogDB(context)
        }
    }

    suspend fun getStoredLogsWithinDates(start: Date, end: Date): StoredLogs = withContext(Dispatchers.IO) {
        val logsBuilder = StringBuilder()
        val locationsRawBuilder = StringBuilder()
        val locationsInputBuilder = StringBuilder()
        val locationsStoredBuilder = StringBuilder()

        if (logDB != null) {
            val tz = DateTimeZone.getDefault()
            val c = logDB!!.getLog(start.time, end.time)
            if (c != null) {
                // On an empty cursor this leaves it after the last row, so the loop is skipped and
                // all four strings come back empty.
                c.moveToFirst()
                try {
                    val typeColumnIndex = c.getColumnIndexOrThrow("type")
                    val tagColumnIndex = c.getColumnIndexOrThrow("tag")
                    val messageColumnIndex = c.getColumnIndexOrThrow("message")
                    val dateCreatedColumnIndex = c.getColumnIndexOrThrow("creation_date")

                    while (!c.isAfterLast) {
                        val type = c.getString(typeColumnIndex)
                        val tag = c.getString(tagColumnIndex)
                        val message = c.getString(messageColumnIndex)
                        val dateCreated = c.getLong(dateCreatedColumnIndex)
                        val date = dateCreated.toDateTime(tz)

                        when (tag) {
                            "LOCATION-STORED" -> locationsStoredBuilder.append("$message\n")
                            "LOCATION-STORED-LAST" -> locationsStoredBuilder.append("$date $tag $type $message\n")
                            "LOCATION-INPUT" -> locationsInputBuilder.append("$date $tag $type $message\n")
                            "LOCATION-RAW" -> locationsRawBuilder.append("$message\n")
                            else -> logsBuilder.append("$date $tag $type $message \n")
                        }

                        c.moveToNext()
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
                c.close()
            }
        }

        return@withContext StoredLogs(
            logsBuilder.toString(),
            locationsRawBuilder.toString(),
            locationsInputBuilder.toString(),
            locationsStoredBuilder.toString()
        )
    }

    /**
     * Each line uses the general format, with the requested tag written in place of the row's own.
     */
    suspend fun getStoredLogsWithTag(tag: String): String = withContext(Dispatchers.IO) {
        val builder = StringBuilder()
        if (logDB != null) {
            val tz = DateTimeZone.getDefault()
            val c = logDB!!.getLogWithTag(tag)
            if (c != null) {
                c.moveToFirst()
                try {
                    val typeColumnIndex = c.getColumnIndexOrThrow("type")
                    val messageColumnIndex = c.getColumnIndexOrThrow("message")
                    val dateCreatedColumnIndex = c.getColumnIndexOrThrow("creation_date")

                    while (!c.isAfterLast) {
                        val type = c.getString(typeColumnIndex)
                        val message = c.getString(messageColumnIndex)
                        val dateCreated = c.getLong(dateCreatedColumnIndex)
                        val date = dateCreated.toDateTime(tz)

                        builder.append("$date $tag $type $message \n")
                        c.moveToNext()
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
                c.close()
            }
        }
        return@withContext builder.toString()
    }

    /**
     * Delete stored log records
     */
    fun cleanStoredLogs() {
        if (logDB != null) {
            ioScope.launch { logDB?.clearLog() }
        }
    }

    /**
     * Closes the log database
     */
    fun close() {
        // Runs on the calling thread. Afterwards every log call does nothing until init opens a
        // new database.
        if (logDB != null) {
            logDB?.close()
            logDB = null
        }
    }
}
