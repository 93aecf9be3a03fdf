/*
 * Checks the conversions between ApiJob and Job, and back to ApiJob, with Joda's default zone
 * pinned to UTC-3 for each test and restored afterwards. This keeps the local-time results the
 * same on any machine. ApiJob is read from JSON with Gson, so the tests follow the server's field
 * names and string-typed recurrence values.
 */
package info.obvobex.lib.jobs.models

import com.google.gson.Gson
import info.obvobex.apirepository.model.ApiJob
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class JobTest {
    /**
     * This is captured when the instance is built, before setUp changes the zone, so tearDown can
     * put back the machine's zone.
     */
    private val defaultZone = DateTimeZone.getDefault()

    @Before
    fun setUp() = DateTimeZone.setDefault(DateTimeZone.forOffsetHours(-3))

    @After
    fun tearDown() = DateTimeZone.setDefault(defaultZone)

    private fun apiJob(json: String) = Gson().fromJson(json, ApiJob::class.java)

    @Test
    fun toJobShiftsTheUtcStartIntoTheLocalDay() {
        // The start is UTC. 01:00 UTC minus three hours is 22:00 local on the previous day, which
        // also moves startDay back a day. The duration of 5400 s is 90 minutes, giving an end of
        // 23:30. The recurrence strings are read as numbers.
        val job = apiJob(
            """{"objective":"Visit","status":0,"forms":[],"start_date":"2024-01-02","start_time":"01:00:00",
                "duration":5400,"recurrence_frequency":"2","recurrence_interval":"1"}"""
        ).toJob()

        assertEquals(LocalDate(2024, 1, 1), job.startDay)
        assertEquals(LocalDateTime(2024, 1, 1, 22, 0), job.startDateTime)
        assertEquals(LocalDateTime(2024, 1, 1, 23, 30), job.endDateTime)
        assertEquals(2, job.recurrence?.frequency)
    }

    @Test
    fun toJobDropsARecurrenceThatDoesNotParse() {
        // The text "null" does not parse as a number, so the whole recurrence is dropped instead
        // of failing the conversion.
        val job = apiJob("""{"objective":"Visit","status":0,"forms":[],"recurrence_frequency":"null"}""").toJob()

        assertNull(job.recurrence)
    }

    @Test
    fun toApiJobSendsTheLocalClosedTimeOnceAndNoRecurrence() {
        val job = apiJob("""{"objective":"Visit","status":0,"forms":[]}""").toJob()
            .copy(closedDateTime = LocalDateTime(2024, 1, 1, 10, 0), recurrence = null)

        // closedDateTime is local, and toApiJob turns it into epoch seconds through the default
        // zone, so 10:00 at UTC-3 is sent three hours later in UTC. With no recurrence, both
        // frequency and interval are left null.
        val sent = job.toApiJob()

        assertEquals(1704114000L, sent.closedDate) // 2024-01-01 13:00 UTC
        assertNull(sent.frequency)
        assertNull(sent.interval)
    }
}
