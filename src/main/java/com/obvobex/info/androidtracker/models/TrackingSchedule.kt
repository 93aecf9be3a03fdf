package com.obvobex.info.androidtracker.models

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Instant

/** An extension that converts a timestamp (millis from the epoch) to a Joda DateTime based on the given time zone */
private fun Long.toDateTime(timezone: DateTimeZone) =
    DateTime(Instant(this), timezone)

/** An extension that converts a List of Integers representing days of the week into a comma separated string */
fun List<Int>.daysStrSummarized(): String {
    val days = toMutableList()
    // Day 0 is moved to 7 so it sorts last: [0, 1, 2] becomes [1, 2, 7]. An empty list throws
    // here.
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

    fun append(startDay: String, endDay: String) {
        if (!first) {
            strBuilder.append(", ")
        } else {
            first = false
        }
        strBuilder.append(startDay)
        // A run of one day prints only its name once.
        if (start != end) {
            strBuilder.append(if (strRange) " - " else ", ").append(endDay)
        }
    }

    // Consecutive days are grouped into ranges; more than two consecutive days are joined with " - "
    for (i in 1 until daysSorted.size) {
        val day = daysSorted[i]
        // count is the number of steps in the current run, so strRange is true only for three or
        // more consecutive days. For example, [1, 2, 3, 5] gives "Monday - Wednesday, Friday" and
        // [1, 2] gives "Monday, Tuesday".
        if (day == daysSorted[i - 1] + 1) {
            end = day
            count++
            strRange = count > 1
        } else {
            append(start.dayOfWeekName(), end.dayOfWeekName())
            start = day
            end = day
            strRange = false
            count = 0
        }
    }
    // Flushes the last run, which the loop never appends.
    append(start.dayOfWeekName(), end.dayOfWeekName())

    return strBuilder.toString()
}

/** An extension used to retrieve the day name of the week from an integer representing that day */
private fun Int.dayOfWeekName(): String {
    val cal = Calendar.getInstance()
    // Calendar numbers Sunday as 1, so day n maps to n + 1, and 7 wraps to 1, which is Sunday.
    cal.set(Calendar.DAY_OF_WEEK, (this + 1) % 7)
    val dayOfWeek: String = SimpleDateFormat("EEEE", Locale.getDefault()).format(
        Date(
            cal.timeInMillis
        )
    )
    // Some locales return lowercase day names, so the first letter is capitalised.
    return dayOfWeek.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}
