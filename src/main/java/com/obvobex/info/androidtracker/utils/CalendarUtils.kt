/*
 * Maps tracked jobs onto Google Calendar events and keeps them in sync.
 * createGoogleCalendarService builds an authorized Calendar client for an account, which callers
 * pass to the create, update and delete functions. Create and update both run the private
 * updateFromJob extension, which copies a job's objective, timing and point-of-interest location
 * into an Event. All network calls run synchronously through execute(), and the POI lookup blocks
 * the thread with runBlocking.
 */
package com.obvobex.info.androidtracker.utils

import android.content.Context

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.util.DateTime
import com.google.api.services.calendar.Calendar
import com.google.api.services.calendar.CalendarScopes
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventDateTime
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.JobEntity

import java.util.Collections
import java.util.TimeZone

import kotlinx.coroutines.runBlocking

object CalendarUtils {

    /**
     * Updates the time and location data of this event from the given job.
     */
    private fun Event.updateFromJob(context: Context, job: JobEntity): Event {
        // Mutates the receiver in place and returns it, so other fields of an event fetched for
        // update are kept.
        summary = job.objective
        val timeZone = TimeZone.getDefault().id
        // Throws IllegalArgumentException for a job without startDay, even when startDateTime is
        // set and startDay is not otherwise used.
        val startDay = requireNotNull(job.startDay)
        if (job.startDateTime != null) {
            // Timed jobs show as busy; all-day jobs below are marked transparent so they don't
            // block the calendar.
            transparency = "opaque"
            val startDateTime = job.startDateTime
            val endDateTime = job.endDateTime
            val start = EventDateTime()
            start.dateTime = DateTime(startDateTime.toDate())
            start.timeZone = timeZone
            this.start = start
            val end = EventDateTime()
            // A job without endDateTime becomes a zero-length event ending at its start time.
            end.dateTime = DateTime((endDateTime ?: startDateTime).toDate())
            end.timeZone = timeZone
            this.end = end
        } else {
            transparency = "transparent"
            val start = EventDateTime()
            // All-day form: a date-only string such as 2021-03-05, with end set to the same
            // EventDateTime object as start.
            start.date = DateTime(startDay.toString("yyyy-MM-dd"))
            start.timeZone = timeZone
            this.start = start
            this.end = start
        }
        if (job.poiId != null || job.localPoiId != null) {
            // Information from point of interest
            val poiDao = PoiModule(context).poiRepository
            // Blocks the calling thread until the repository lookup by local or server id
            // finishes.
            val poi = runBlocking {
                poiDao.getPoi(
                    localId = job.localPoiId,
                    serverId = job.poiId
                )
            }
            // When no POI is found, description and location are left unchanged, so an updated
            // event keeps any earlier values.
            if (poi != null) {
                description = poi.name
                val address = poi.address
                if (!address.isNullOrBlank()) {
                    location = address
                } else {
                    // Fallback when the POI has no usable address, e.g. "48.1, 11.5".
                    location = "${poi.latitude}, ${poi.longitude}"
                }
            }
        }

        return this
    }

    /**
     * Creates the Google Calendar service.
     */
    fun createGoogleCalendarService(app: TrackerApp, account: String?): Calendar {
        val httpTransport = NetHttpTransport()
        val jsonFactory = GsonFactory.getDefaultInstance()
        // OAuth2 credential limited to the full calendar scope; a null account leaves no account
        // selected.
        val credential = GoogleAccountCredential.usingOAuth2(app, Collections.singleton(CalendarScopes.CALENDAR))
        credential.selectedAccountName = account
        return Calendar.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName(app.getString(R.string.app_name)).build()
    }


    /**
     * Creates a new Google Calendar event from a Job and returns the id of the resulting event.
     */
    fun createEventFromJob(context: Context, service: Calendar, calendarId: String, jobEntity: JobEntity): String? {
        val event = Event()
                .updateFromJob(context, jobEntity)
        // Blocking insert; the returned event carries the server-assigned id used for later update
        // and delete calls.
        val created = service.events().insert(calendarId, event).execute()
        Log.v("Calendar $calendarId event created: $created")
        return created.id
    }

    /**
     * Updates the time and location data of an event from the given job.
     */
    fun updateEventFromJob(context: Context, service: Calendar, calendarId: String, eventId: String, jobEntity: JobEntity): Event? {
        // Fetches the current event first so that only the fields written by updateFromJob change.
        val event = service.events().get(calendarId, eventId).execute()
        var updated: Event? = null
        if (event != null) {
            event.updateFromJob(context, jobEntity)
            // Sends the whole modified event back as a full replacement; returns null only when
            // the fetch gave no event.
            updated = service.events().update(calendarId, event.id, event).execute()
            Log.v("Calendar $calendarId event $eventId updated: $updated")
        } else {
            Log.w("Calendar couldn't find calendar $calendarId event $eventId")
        }
        return updated
    }

    /**
     * Deletes the event with the given id.
     */
    fun deleteEventFromJob(service: Calendar, calendarId: String, eventId: String): Void? {
        var deleted: Void? = null
        // Looks the event up before deleting it, so a missing event is logged rather than deleted.
        val event = service.events().get(calendarId, eventId).execute()
        if (event != null) {
            // The Void result can only be null, so callers learn of a failed delete only through
            // exceptions thrown by execute.
            deleted = service.events().delete(calendarId, event.id).execute()
            Log.v("Calendar $calendarId event $eventId deleted")
        } else {
            Log.w("Calendar couldn't find calendar $calendarId event $eventId")
        }
        return deleted
    }

}
