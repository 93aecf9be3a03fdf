/*
 * A weekly tracking schedule: for each weekday number, with 0 as Sunday, it keeps a list of daily
 * TimeRanges, together with an interval, an enabled flag and a time zone. The schedule is filled
 * from a server response by replaceWithResponseFromServer, or restored from toPrefsJson output by
 * fromPrefsJson. It is then queried by contains, nearestStart, getNextPeriod and
 * getEndOfCurrentPeriod, which turn each day's ranges into epoch millis through TimeRange and
 * compare them with a timestamp. Both equals and the server update treat a day's ranges as an
 * unordered collection. The top-level helpers format weekday lists into summaries for
 * toPrettyString.
 */
package com.obvobex.info.androidtracker.models

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Instant
import com.obvobex.info.androidtracker.db.TrackerDB
import java.util.LinkedList
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** An extension that converts a timestamp (millis from the epoch) to a Joda DateTime based on the given time zone */
private fun Long.toDateTime(timezone: DateTimeZone) =
    DateTime(Instant(this), timezone)

/** An extension that converts a List of Integers representing days of the week into a comma separated string */
fun List<Int>.daysStrSummarized(): String {
    // The list must not be empty, since sorted()[0] and first() throw on an empty list. A 0 is
    // replaced by 7 so that Sunday sorts last, e.g. [0,1,2] becomes [1,2,7].
    val days = toMutableList()
    if (days.sorted()[0] == 0) {
        days.remove(0)
        days.add(7)
    }

    val daysSorted = days.sorted()

    var start = daysSorted.first()
    val strBuilder = StringBuilder()
    var strRange = false
    var first = true
    var end = start
    var count = 0

    // Tests the outer start and end, not its arguments, so a single day prints once. Two
    // consecutive days print as "A, B", and three or more, where count exceeds 1, print as "A -
    // C".
    fun append(startDay: String, endDay: String) {
        if (!first) {
            strBuilder.append(", ")
        } else {
            first = false
        }
        strBuilder.append(startDay)
        if (start != end) {
            strBuilder.append(if (strRange) " - " else ", ").append(endDay)
        }
    }

    // Consecutive days are grouped into ranges; more than two consecutive days are joined with " - "
    for (i in 1 until daysSorted.size) {
        val day = daysSorted[i]
        if (day == daysSorted[i - 1] + 1) {
            end = day
            count++
            strRange = count > 1
        } else {
            // Example with an English locale: in [1,2,3,5] the run 1 to 3 reaches count 2; then 5
            // breaks it and "Monday - Wednesday" is written. The final append adds "Friday",
            // giving "Monday - Wednesday, Friday".
            append(start.dayOfWeekName(), end.dayOfWeekName())
            start = day
            end = day
            strRange = false
            count = 0
        }
    }
    append(start.dayOfWeekName(), end.dayOfWeekName())

    return strBuilder.toString()
}

/** An extension used to retrieve the day name of the week from an integer representing that day */
private fun Int.dayOfWeekName(): String {
    // Calendar.SUNDAY is 1 and MONDAY is 2, so (this + 1) % 7 maps both 0 and 7 to Sunday and 1 to
    // Monday. The name is formatted in the default locale and its first letter is capitalised.
    val cal = Calendar.getInstance()
    cal.set(Calendar.DAY_OF_WEEK, (this + 1) % 7)
    val dayOfWeek: String = SimpleDateFormat("EEEE", Locale.getDefault()).format(
        Date(
            cal.timeInMillis
        )
    )
    return dayOfWeek.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}

class TrackingSchedule {
    var interval: Float = 1.0f
    var isEnabled: Boolean = true
    var timezone: DateTimeZone = DateTimeZone.getDefault()

    /**
     * Keys are weekdays with 0 as Sunday. contains derives them from Joda's 1-7 numbering, and
     * getNextPeriod derives them from Calendar's DAY_OF_WEEK minus 1. A day with no key is never
     * inside the schedule.
     */
    var timeRangesByDay = LinkedHashMap<Int, List<TimeRange>>()

    inner class InvalidScheduleException(msg: String = "") : Exception(msg)

    class NoScheduleException(s: String) : Exception(s)


    /**
     * "Nice Format" string of schedule
     */
    fun toPrettyString() =
            timeIndexedSchedule().joinToString("\n") { (range, days) -> days.daysStrSummarized() + ": " + range.prettyStr() }

    /**
     * Produces the layout fromPrefsJson reads back: interval, timeZoneId, enabled, and
     * timeRangesSparseArray, which maps each weekday number as a string to an array of
     * startTime/endTime objects. A JSONException is only printed, and whatever was built so far is
     * returned.
     */
    fun toPrefsJson(): String {
        val json = JSONObject()
        try {
            json.put("interval", interval)
            json.put("timeZoneId", timezone.id)
            json.put("enabled", isEnabled)
            // Map each weekday to an array of its TimeRange objects
            val jsonMap = JSONObject()
            for ((key, value) in timeRangesByDay) {
                val tempArr = JSONArray()
                for (t in value) {
                    tempArr.put(t.toJson())

                }
                jsonMap.put(key.toString(), tempArr)
            }
            json.put("timeRangesSparseArray", jsonMap)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json.toString()
    }

    override fun toString(): String {
        return toPrefsJson()
    }

    /**
     * Compares the time zone and, day by day, the ranges as unordered collections using
     * TimeRange's minute-level equality. interval and isEnabled are not compared, so schedules
     * that differ only in those two fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is TrackingSchedule) {
            return false
        }
        if (timezone != other.timezone) {
            return false
        }
        if (timeRangesByDay.size != other.timeRangesByDay.size) {
            return false
        }
        for (weekday in 0..6) {
            val list1 = timeRangesByDay[weekday]
            val list2 = other.timeRangesByDay[weekday]
            if (list1 == null && list2 == null) {
                continue
            }

            if (list1 == null || list2 == null || list1.size != list2.size) {
                return false
            }
            for (range in list1) {
                if (!list2.contains(range))
                    return false
            }
        }
        return true
    }

    /**
     * Produce a list pairing each TimeRange with the days (keys of timeRangesByDay) it appears on
     * in the schedule, sorted by the start time of the range.
     * This is useful when displaying what times of the day a set of days appears.
     */
    fun timeIndexedSchedule(): List<Pair<TimeRange, MutableList<Int>>> {
        // Groups days by range through TimeRange's hashCode and equals. Example: Monday to Friday
        // 08:00-17:00 plus Saturday 10:00-14:00 yields [(08:00-17:00, [1,2,3,4,5]), (10:00-14:00,
        // [6])], with each day list following the map's insertion order.
        val rangeDays = HashMap<TimeRange, LinkedList<Int>>()
        val timeIndexedSchedule = LinkedList<Pair<TimeRange, MutableList<Int>>>()
        for ((key, value) in timeRangesByDay) {
            for (timeRange in value) {
                val dayList = rangeDays[timeRange]
                if (dayList != null) {
                    dayList.add(key)
                } else {
                    rangeDays[timeRange] = LinkedList(listOf(key))
                }
            }
        }

        for (timeRange in rangeDays.keys) {
            val daysList = rangeDays[timeRange]!!
            timeIndexedSchedule.add(Pair(timeRange, daysList))
        }
        return timeIndexedSchedule.sortedBy { (range, _) -> range.startTime }
    }

    /**
     * Determines whether the provided epoch time is in a day and time that is an interval in the schedule.
     */
    operator fun contains(timestamp: Long): Boolean {
        // LocalDate(timestamp) takes the date in the default zone. Joda's dayOfWeek runs from 1
        // (Monday) to 7 (Sunday), so % 7 turns Sunday into key 0; both ends of each range are
        // inclusive.
        val dt = LocalDate(timestamp)
        val weekday = dt.dayOfWeek
        // True for both a missing day and an empty list, so such days are never inside the
        // schedule, and the !! below cannot throw.
        if (timeRangesByDay[weekday % 7]?.any()?.not() != false) return false

        for (range in timeRangesByDay[weekday % 7]!!) {
            val startTime = range.getStartTime(dt, timezone)
            val endTime = range.getEndTime(dt, timezone)

            if (timestamp in startTime..endTime) return true
        }
        return false
    }


    /**
     * Determines the next epoch time the schedule would show something.
     * If the input time is already in a schedule - it returns the input, if it is not - then the closest possible time is returned.
     */
    fun nearestStart(timestamp: Long): Long {
        // Example: at Saturday 20:00, with only weekday ranges of 08:00-17:00, the scan checks
        // days 6, 0 and then 1, moves dt to Monday 00:00, and returns Monday 08:00.
        if (contains(timestamp)) return timestamp
        var dt = LocalDateTime(timestamp)
        dayLoop@ while (true) {
            var currentDay = dt.dayOfWeek % 7
            var dayInWeek = currentDay
            // Looks at up to seven weekdays, starting today, for the first one that has a map
            // entry, even an empty list. If no day has an entry, the original timestamp is
            // returned after the loop.
            for (i in 0 until 7) {
                if (timeRangesByDay[dayInWeek] != null) {
                    if (dayInWeek != currentDay) {
                        // Moving to a later day restarts the search at that day's midnight, so
                        // every range on that day lies ahead of dt.
                        dt = dt.plusDays(i).withMillisOfDay(0)
                        currentDay = dayInWeek
                    }
                    val dtMillis = dt.toDate().time
                    var found = false
                    val startTimes = LinkedList<Long>()
                    val dayTimeRanges = timeRangesByDay[currentDay]
                    for (t in dayTimeRanges!!) {
                        val startTime = t.getStartTime(dt.toLocalDate(), timezone)
                        val endTime = t.getEndTime(dt.toLocalDate(), timezone)
                        // A match means dt itself lies inside a range, e.g. a new day's midnight
                        // inside a range starting at 00:00, and dt is returned as is.
                        if (dtMillis in startTime..endTime) {
                            found = true
                            break
                        } else if (dtMillis < startTime) {
                            startTimes.add(startTime)
                        }
                    }
                    if (!found) {
                        if (startTimes.isNotEmpty()) {
                            // Of the ranges still ahead on this day, the earliest start wins,
                            // whatever order the day's list is in.
                            startTimes.sort()
                            found = true
                            dt = LocalDateTime(startTimes.first)
                        } else {
                            dt = dt.plusDays(1).withMillisOfDay(0)
                        }
                    }
                    if (found) return dt.toDate().time
                    // Nothing left on this day: search again from the next day's midnight
                    continue@dayLoop
                }

                dayInWeek = (dayInWeek + 1) % 7
            }
            return timestamp
        }
    }

    /**
     * Returns whether the given timestamp that this schedule is defined to track - or if the schedule is disabled.
     */
    fun isInSchedule(epochTime: Long) =
            if (isEnabled)
                contains(epochTime)
            else
                true

    /**
     * Calculates the next period (start and end time) of the next schedule interval.
     */
    @Throws(InvalidScheduleException::class)
    fun getNextPeriod(currentTimeEpoch: Long): Pair<Long, Long> {
        val iterateCal = Calendar.getInstance()
        iterateCal.timeInMillis = currentTimeEpoch
        // Scans eight weekdays, today through the same weekday a week later; for example, on a
        // Wednesday (DAY_OF_WEEK 4) the order is 3,4,5,6,0,1,2,3. A range already running at
        // currentTimeEpoch is skipped, so at 09:00 on a day with 08:00-17:00 the result comes from
        // a later range.
        val weekDaysList = getOrderedDaysList(iterateCal)
        for (dow in weekDaysList) {
            if (timeRangesByDay[dow] != null) {
                // For today this is currentTimeEpoch; for later days it is whatever time
                // TrackerDB's setToMidnight leaves on iterateCal.
                val currentTime = iterateCal.timeInMillis
                for (range in timeRangesByDay[dow]!!.sortedBy { it.getStartTime(iterateCal, timezone) }) {
                    val startTime = range.getStartTime(iterateCal, timezone)
                    val endTime = range.getEndTime(iterateCal, timezone)
                    // Ranges are tried in order of start time, and the first one not yet started is
                    // returned with its end.
                    if (currentTime <= startTime) {
                        return Pair(startTime, endTime)
                    }
                }
            }
            iterateCal.add(Calendar.DAY_OF_WEEK, 1)
            with(TrackerDB) { iterateCal.setToMidnight() }
        }
        // Reached when no range starts in any of the eight scanned days, e.g. when timeRangesByDay
        // is empty.
        throw InvalidScheduleException("Did't find next period after time=$currentTimeEpoch in schedule=$this")
    }

    /**
     * Calculates the end of the period which includes the current time.
     */
    @Throws(InvalidScheduleException::class)
    fun getEndOfCurrentPeriod(currentTimeEpoch: Long): Long {
        val iterateCal = Calendar.getInstance()
        iterateCal.timeInMillis = currentTimeEpoch
        // Calendar's DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the same 0-6 keys. Only
        // today's ranges are checked, with both ends inclusive, and the end of the first range
        // that contains the time is returned.
        var dow = iterateCal.get(Calendar.DAY_OF_WEEK) - 1
        val dayList = timeRangesByDay[dow]
        if (dayList != null) {
            for (range in dayList) {
                val startTime = range.getStartTime(iterateCal, timezone)
                val endTime = range.getEndTime(iterateCal, timezone)
                if (currentTimeEpoch in startTime..endTime) {
                    return endTime
                }
            }
        }
        throw InvalidScheduleException("Did't find end of current period for time=$currentTimeEpoch in schedule=$this")
    }

    /**
     * @param cal - Today
     * @return - the mapping of today and the following days to their weekday integer
     */
    private fun getOrderedDaysList(cal: Calendar): List<Int> =
            (0..7).map { (it + cal.get(Calendar.DAY_OF_WEEK) - 1) % 7 }


    /**
     * Uses only the time zone, the map size and the per-day list sizes, all of which equal
     * schedules share, so it agrees with equals even when the order of ranges within a day
     * differs.
     */
    override fun hashCode(): Int {
        var result = timezone.hashCode()
        result = 31 * result + timeRangesByDay.size
        result = 31 * result + (0..6).map { timeRangesByDay[it]?.size }.hashCode()
        return result
    }

    companion object {
        /**
         * Replaces the contents of the provided TrackingSchedule with the newly parsed values
         *
         * @return true if the schedule changed, false if it didn't.
         */
        fun replaceWithResponseFromServer(currentSchedule: TrackingSchedule, scheduleString: String): Boolean {
            // interval falls back to 1 when it is absent; a change to the interval alone is enough
            // for the method to return true.
            val json = JSONObject(scheduleString)
            var scheduleChanged = false
            val newInterval = json.optDouble("interval", 1.0).toFloat() // default interval is 1
            if (currentSchedule.interval != newInterval) {
                currentSchedule.interval = newInterval
                scheduleChanged = true
            }
            // A missing or null "schedule" leaves the zone and ranges untouched, and a value that
            // is not an object returns false.
            if (!json.isNull("schedule")) {
                val schedule: JSONObject
                try {
                    schedule = json.getJSONObject("schedule")
                } catch (e: JSONException) {
                    return false
                }
                val timeRanges: JSONObject? = schedule.optJSONObject("timeRanges")

                // The default has all seven days at 00:00-23:59. Because equals ignores interval
                // and enabled, a schedule whose zone and ranges already match the default is left
                // as it is.
                if (timeRanges == null || timeRanges.length() == 0) {
                    // No time ranges: reset the schedule to the default
                    val defaultSchedule = defaultInstance()
                    if (currentSchedule == defaultSchedule)
                        return scheduleChanged
                    currentSchedule.interval = defaultSchedule.interval
                    currentSchedule.isEnabled = defaultSchedule.isEnabled
                    currentSchedule.timezone = defaultSchedule.timezone
                    currentSchedule.timeRangesByDay = defaultSchedule.timeRangesByDay
                    return true
                }
                // DateTimeZone.forID throws IllegalArgumentException for an unknown ID, and
                // nothing in this method catches it.
                if (!schedule.isNull("timeZoneId")) {
                    val newTimeZoneString = schedule.optString("timeZoneId")
                    val newTimeZone = DateTimeZone.forID(newTimeZoneString)
                    if (newTimeZone.id != currentSchedule.timezone.id) {
                        scheduleChanged = true
                        currentSchedule.timezone = newTimeZone
                    }
                }

                if (!schedule.isNull("timeRanges")) {
                    val newTimeRangesByDay = LinkedHashMap<Int, List<TimeRange>>()
                    try {
                        val json1 = schedule.getJSONObject("timeRanges")
                        // Each key is a comma-separated list of days and its value is a single
                        // range. For example, "6,7" adds that range to days 6 and 0, since 7 is
                        // stored as 0. Days named by several keys collect several ranges.
                        val iter = json1.keys()
                        while (iter.hasNext()) {
                            val weekday = iter.next()
                            val days: ArrayList<Int> = parseDaysArray(weekday)
                            val timeRangeJson = json1.getJSONObject(weekday)
                            val timeRange = TimeRange.fromJson(timeRangeJson)
                            for (day in days) {
                                val day1 = if (day == 7) 0 else day
                                if (!newTimeRangesByDay.containsKey(day1))
                                    newTimeRangesByDay[day1] = arrayListOf(timeRange)
                                else
                                    newTimeRangesByDay[day1] = newTimeRangesByDay[day1]?.toMutableList()?.also { it.add(timeRange) }!!
                            }
                        }
                        // The new map replaces the old one at the first difference found, using
                        // the same per-day, order-free comparison as equals. If no difference is
                        // found, the old map stays and only the earlier changes decide the result.
                        if (newTimeRangesByDay.size != currentSchedule.timeRangesByDay.size) {
                            currentSchedule.timeRangesByDay = newTimeRangesByDay
                            return true
                        } else
                            for (weekday in 0..6) {
                                val list1 = newTimeRangesByDay[weekday]
                                val list2 = currentSchedule.timeRangesByDay[weekday]
                                if (list1 == null && list2 == null) {
                                    continue
                                } else if (list1 == null || list2 == null || list1.size != list2.size) {
                                    currentSchedule.timeRangesByDay = newTimeRangesByDay
                                    return true
                                } else {
                                    for (range in list1)
                                        if (!list2.contains(range)) {
                                            currentSchedule.timeRangesByDay = newTimeRangesByDay
                                            return true
                                        }
                                }
                            }
                    } catch (e: JSONException) {
                        // On a JSONException the error is printed and the current ranges are kept.
                        e.printStackTrace()
                    }

                }
            }
            return scheduleChanged
        }


        @Throws(NoScheduleException::class, JSONException::class)
        fun fromPrefsJson(scheduleString: String): TrackingSchedule {
            // Reads the toPrefsJson layout; enabled defaults to true and interval defaults to 1.
            // Invalid JSON throws from the JSONObject constructor. A JSONException inside the
            // range map is printed, and the days read before it are kept; a non-numeric key throws
            // NumberFormatException.
            val json = JSONObject(scheduleString)
            val schedule = TrackingSchedule()
            schedule.isEnabled = json.optBoolean("enabled", true)
            schedule.interval = json.optDouble("interval", 1.0).toFloat()
            schedule.timezone = DateTimeZone.forID(json.optString("timeZoneId"))
            if (!json.isNull("timeRangesSparseArray")) {
                try {
                    val json1 = json.getJSONObject("timeRangesSparseArray")
                    val iterator = json1.keys()
                    while (iterator.hasNext()) {
                        val weekday = iterator.next()
                        val day = json1.getJSONArray(weekday)
                        val ranges = LinkedList<TimeRange>()
                        for (i in 0..day.length() - 1) {
                            val json2 = day.getJSONObject(i)
                            ranges.add(TimeRange.fromJson(json2))
                        }
                        schedule.timeRangesByDay[weekday.toInt()] = ranges
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return schedule
        }

        private fun parseDaysArray(days: String): ArrayList<Int> {
            // Example: "1, 2,3," splits into "1", " 2", "3" and "". The trailing empty piece is
            // dropped and the rest are trimmed and parsed, giving [1, 2, 3]; a non-numeric piece
            // throws NumberFormatException.
            val splitStr = days.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return ArrayList(splitStr.map { it.trim { it <= ' ' }.toInt() })
        }

        /**
         * Every weekday gets its own list holding the one shared 00:00-23:59 TimeRange.
         */
        fun defaultInstance(): TrackingSchedule {
            val schedule = TrackingSchedule()
            schedule.interval = 1.0f
            schedule.timezone = DateTimeZone.getDefault()
            val range = TimeRange.getDefault()
            for (weekday in 0..6) {
                val d = LinkedList<TimeRange>()
                d.add(range)
                schedule.timeRangesByDay[weekday] = d
            }
            schedule.isEnabled = true
            return schedule
        }
    }


}
