/*
 * Makes sure the chosen Google account has a calendar for the app. It reuses the stored calendar
 * id when that id was saved for the same account and still exists on the server; otherwise it
 * inserts a new calendar named after the app, in the device time zone. The network work runs on
 * the IO dispatcher and yields true on success, or the exception for Play Services availability or
 * recoverable auth failures. Every other outcome yields false, including a null service. The
 * progress indicator is then dismissed and the result is passed to handleCalendarLoadingResult.
 */
package com.obvobex.info.androidtracker

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.calendar.Calendar
import com.obvobex.info.androidtracker.app.TrackerApp

import com.obvobex.info.androidtracker.settings.SettingsActivity
import java.io.IOException
import java.io.Serializable
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SettingsActivity.createAppCalendarWork(accountName: String) {
    // The result is typed Serializable so it can hold either a Boolean or one of the two returned
    // exception kinds.
    val result: Serializable = withContext(Dispatchers.IO) {
        service?.let { googleCalendarService ->
            try {
                val app = application as TrackerApp
                val appCalendarAccountName = app.calendarAccountName
                val appCalendarId = app.calendarId

                Log.d("TrackerWithGoogleCalendar: Validating previous calendar...", null, true)
                Log.d("TrackerWithGoogleCalendar: appCalendarAccountName=$appCalendarAccountName,  appCalendarId=$appCalendarId", null, true)
                // The lookup only runs when the stored id belongs to this account. For example, if
                // the stored account differs from accountName, a new calendar is created even
                // though an id is set.
                if (appCalendarAccountName == accountName && appCalendarId != null) {
                    val calendar: com.google.api.services.calendar.model.Calendar? = try {
                        googleCalendarService.calendars().get(appCalendarId).execute()
                    } catch (e: GoogleJsonResponseException) {
                        // A 404 means the stored calendar is gone, so creation proceeds. Any other
                        // HTTP error is rethrown and caught as an IOException below, which yields
                        // false.
                        if (e.statusCode == 404) null else throw e
                    }
                    Log.d("TrackerWithGoogleCalendar: calendar: $calendar", null, true)
                    if (calendar != null) {
                        Log.d("TrackerWithGoogleCalendar: calendar already exists", null, true)
                        // Calendar already exists.
                        return@withContext true
                    } else {
                        Log.d("TrackerWithGoogleCalendar: calendar doesn't exist", null, true)
                    }
                } else {
                    Log.d("TrackerWithGoogleCalendar: accountName not the same or appCalendarId is null", null, true)
                }

                Log.d("TrackerWithGoogleCalendar: Creating calendar...", null, true)
                val calendar = com.google.api.services.calendar.model.Calendar()
                calendar.summary = getString(R.string.app_name)
                val timeZone: TimeZone = TimeZone.getDefault()
                calendar.timeZone = timeZone.id


                Log.d("TrackerWithGoogleCalendar: Inserting calendar...", null, true)
                val createdCalendar = googleCalendarService.calendars().insert(calendar).execute()

                if (createdCalendar != null) {
                    Log.d("TrackerWithGoogleCalendar: Calendar inserted with id: ${createdCalendar.id}", null, true)
                    // The new id is saved so a later call can validate it instead of creating
                    // another calendar.
                    app.calendarId = createdCalendar.id
                    return@withContext true
                }
            } catch (e: GooglePlayServicesAvailabilityIOException) {
                e.printStackTrace()
                Log.d(
                    "TrackerWithGoogleCalendar: GooglePlayServicesAvailabilityIOException\n${e.message}\n" +
                            android.util.Log.getStackTraceString(e), e, true
                )
                // These two exception kinds are returned as the result itself. Other IOExceptions
                // and exceptions are only logged and end in false.
                return@withContext e
            } catch (e: UserRecoverableAuthIOException) {
                e.printStackTrace()
                Log.d(
                    "TrackerWithGoogleCalendar: UserRecoverableAuthIOException\n${e.message}\n" +
                            android.util.Log.getStackTraceString(e), e, true
                )
                return@withContext e
            } catch (e: IOException) {
                Log.d(
                    "TrackerWithGoogleCalendar: IOException\n${e.message}\n" +
                            android.util.Log.getStackTraceString(e), e, true
                )
                e.printStackTrace()
            } catch (e: Exception) {
                Log.d(
                    "TrackerWithGoogleCalendar: Exception\n${e.message}\n" +
                            android.util.Log.getStackTraceString(e), e, true
                )
                e.printStackTrace()
            }
        }

        // This is reached when service is null, when insert returns null, or after an IOException
        // or other Exception was caught.
        return@withContext false
    }

    dismissProgress()
    handleCalendarLoadingResult(result)
}
