/*
 * Makes sure a Google Calendar exists for the app and reports the outcome as a Serializable. It
 * returns true when the stored calendar is still found for the same account or a new one is
 * inserted. It returns the exception itself for Play Services availability or user-recoverable
 * auth errors, and false for anything else. A newly inserted calendar's id is written back to the
 * app.
 */
package com.obvobex.info.androidtracker.settings

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.calendar.model.Calendar
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.app.TrackerApp

import java.io.IOException
import java.io.Serializable
import java.util.TimeZone

internal suspend fun appCalendarResult(activity: SettingsActivity, accountName: String): Serializable {
    // Without a calendar service nothing can be checked or created, so the result is false.
    val calendarService = activity.service ?: return false
    try {
        val app = activity.application as TrackerApp
        val appCalendarAccountName = app.calendarAccountName
        val appCalendarId = app.calendarId

        Log.d("TrackerWithGoogleCalendar: Validating previous calendar...", persist = true)
        Log.d(
            "TrackerWithGoogleCalendar: appCalendarAccountName=$appCalendarAccountName,  appCalendarId=$appCalendarId",
            persist = true
        )

        // The stored id is reused only when it belongs to the account passed in; a different
        // account or a null id leads straight to creating a new calendar.
        if (appCalendarAccountName == accountName && appCalendarId != null) {
            val existingCalendar = try {
                calendarService.calendars().get(appCalendarId).execute()
            } catch (e: GoogleJsonResponseException) {
                // A 404 means the stored calendar is gone, so control falls through to creation;
                // any other status is rethrown and ends in the IOException branch, giving false.
                if (e.statusCode == 404) null else throw e
            }
            Log.d("TrackerWithGoogleCalendar: calendar: $existingCalendar", persist = true)
            if (existingCalendar != null) {
                Log.d("TrackerWithGoogleCalendar: calendar already exists", persist = true)
                return true
            } else
                Log.d("TrackerWithGoogleCalendar: calendar doesn't exist", persist = true)
        } else
            Log.d(
                "TrackerWithGoogleCalendar: accountName not the same or appCalendarId is null",
                persist = true
            )

        Log.d("TrackerWithGoogleCalendar: Creating calendar...", persist = true)
        val calendar = Calendar()
        calendar.summary = activity.getString(com.obvobex.info.androidtracker.R.string.app_name) // Name of calendar to match app name
        calendar.timeZone = TimeZone.getDefault().id

        Log.d("TrackerWithGoogleCalendar: Inserting calendar...", persist = true)
        val insertedCalendar = calendarService.calendars().insert(calendar).execute()
        insertedCalendar?.let {
            Log.d("TrackerWithGoogleCalendar: Calendar inserted with id: ${it.id}", persist = true)
            // Saving the id lets a later call with the same account find this calendar above
            // instead of inserting another.
            app.calendarId = it.id
            return true
        }

    } catch (e: GooglePlayServicesAvailabilityIOException) {
        // These two exceptions are returned rather than swallowed, and they must be caught before
        // the general IOException, which they extend.
        e.printStackTrace()
        Log.d(
            "TrackerWithGoogleCalendar: GooglePlayServicesAvailabilityIOException\n${e.message}\n${android.util.Log.getStackTraceString(e)}",
            e,
            true
        )
        return e
    } catch (e: UserRecoverableAuthIOException) {
        e.printStackTrace()
        Log.d(
            "TrackerWithGoogleCalendar: UserRecoverableAuthIOException\n${e.message}\n${android.util.Log.getStackTraceString(e)}",
            e,
            true
        )
        return e
    } catch (e: IOException) {
        Log.d("TrackerWithGoogleCalendar: IOException\n${e.message}\n${android.util.Log.getStackTraceString(e)}", e, true)
        e.printStackTrace()
    } catch (e: Exception) {
        Log.d("TrackerWithGoogleCalendar: Exception\n${e.message}\n${android.util.Log.getStackTraceString(e)}", e, true)
        e.printStackTrace()
    }
    // Reached after a logged IOException or other Exception, or when insert returns null.
    return false
}
