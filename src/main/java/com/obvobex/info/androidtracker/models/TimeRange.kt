/*
 * TimeRange is a daily window given by a start and an end wall-clock time, which TrackingSchedule
 * places on a chosen day to get epoch millis. The getStartTime and getEndTime overloads accept
 * either a Calendar or a Joda LocalDate for that day, and both share the hour-and-minute transfer
 * done in getMillis. Ranges round-trip through JSON as "HH:mm" strings. Equality looks only at
 * hours and minutes, which lets TrackingSchedule group days by range in a HashMap and match ranges
 * with contains.
 */
package com.obvobex.info.androidtracker.models

import java.util.Calendar
import java.util.Locale
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject

data class TimeRange(
    val startTime: LocalTime,
    private val endTime: LocalTime
) {

    fun getStartTime(nextCal: Calendar, timeZone: DateTimeZone) = getMillis(nextCal, startTime, timeZone)
    fun getEndTime(nextCal: Calendar, timeZone: DateTimeZone) = getMillis(nextCal, endTime, timeZone)

    /**
     * Reads localTime's hour and minute through a calendar in timeZone and sets them on nextCal's
     * date in a new Calendar in the device's default zone, with seconds and millis set to zero.
     * For example, 08:30 with nextCal at 14:10:05 on some day yields 08:30:00.000 on that day.
     */
    private fun getMillis(nextCal: Calendar, localTime: LocalTime, timeZone: DateTimeZone): Long {
        val date = localTime.toDateTimeToday(timeZone).toCalendar(Locale.getDefault())
        val newNextCal = Calendar.getInstance().apply {
            timeInMillis = nextCal.timeInMillis
            set(Calendar.HOUR_OF_DAY, date[Calendar.HOUR_OF_DAY])
            set(Calendar.MINUTE, date[Calendar.MINUTE])
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return newNextCal.timeInMillis
    }

    fun getStartTime(nextCal: LocalDate, timeZone: DateTimeZone) = getMillis(nextCal, startTime, timeZone)
    fun getEndTime(nextCal: LocalDate, timeZone: DateTimeZone) = getMillis(nextCal, endTime, timeZone)

    private fun getMillis(nextCal: LocalDate, localTime: LocalTime, timeZone: DateTimeZone): Long {
        val date = localTime.toDateTimeToday(timeZone).toCalendar(Locale.getDefault())
        val newNextCal = Calendar.getInstance().apply {
            // LocalDate.toDate gives a moment on that date in the default zone; only the date
            // matters here, because the time fields are overwritten next.
            timeInMillis = nextCal.toDate().time
            set(Calendar.HOUR_OF_DAY, date[Calendar.HOUR_OF_DAY])
            set(Calendar.MINUTE, date[Calendar.MINUTE])
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return newNextCal.timeInMillis
    }

    override fun toString(): String {
        return "$startTime-$endTime"
    }

    fun prettyStr(): String {
        return "${startTime.toString("HH:mm")} - ${endTime.toString("HH:mm")} hrs"
    }

    fun toJson(): JSONObject {
        val jo = JSONObject()
        val fmt = DateTimeFormat.forPattern("HH:mm")
        jo.put("startTime", fmt.print(startTime))
        jo.put("endTime", fmt.print(endTime))
        return jo
    }

    /**
     * Ignores seconds and millis, so 08:30:15 to 17:00 equals 08:30 to 17:00.
     */
    override fun equals(other: Any?): Boolean {
        var result = false
        if(other is TimeRange){
            if(other.startTime.hourOfDay == startTime.hourOfDay &&
                other.startTime.minuteOfHour == startTime.minuteOfHour &&
                other.endTime.hourOfDay == endTime.hourOfDay &&
                other.endTime.minuteOfHour == endTime.minuteOfHour){
                result = true
            }
        }
        return result
    }

    /**
     * Built from the same four numbers equals compares, e.g. 08:30-17:00 gives
     * ((8*31+30)*31+17)*31+0 = 267685.
     */
    override fun hashCode(): Int {
        var result = startTime.hourOfDay
        result = 31 * result + startTime.minuteOfHour
        result = 31 * result + endTime.hourOfDay
        result = 31 * result + endTime.minuteOfHour
        return result
    }

    companion object{
        fun getDefault(): TimeRange{
            return TimeRange(
                LocalTime.parse("00:00"),
                LocalTime.parse("23:59")
            )
        }

        fun parseTimes(startTime: String, endTime: String): TimeRange{
            return TimeRange(
                LocalTime.parse(startTime),
                LocalTime.parse(endTime)
            )
        }

        /**
         * Reads the "HH:mm" strings written by toJson. If either key is absent or null, it returns
         * the all-day 00:00-23:59 default; an unparsable time makes LocalTime.parse throw.
         */
        fun fromJson(json: JSONObject): TimeRange{
            if( !json.isNull("startTime") &&
                !json.isNull("endTime")) {
                return TimeRange(
                    LocalTime.parse(json.getString("startTime")),
                    LocalTime.parse(json.getString("endTime"))
                )
            }else{
                return getDefault()
            }
        }
    }
}
