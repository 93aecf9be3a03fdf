/*
 * Builds short display strings for a Date relative to the current moment or to today's midnight.
 * Each function compares the millisecond distance to the reference time and the day-of-month of
 * each, then picks a clock time, a localized today or yesterday label, a weekday, a month, a year
 * or "N/A". Each call creates its own Calendar and SimpleDateFormat in the default locale, so
 * calls share only the fixed-length constants below. shortRelativeToToday depends on the midnight
 * extension.
 */
package com.obvobex.info.androidtracker.utils

import android.content.Context
import com.obvobex.info.androidtracker.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

object DateStringFormatUtils {
    /**
     * Durations are fixed millisecond counts (one day is 86,400,000), so ONE_YEAR is 364 days and
     * does not track calendar years.
     */
    private const val ONE_DAY = 24 * 60 * 60 * 1000L
    private const val TWO_DAYS = 2 * ONE_DAY
    private const val ONE_WEEK = 7 * ONE_DAY
    // 52 weeks
    private const val ONE_YEAR = 52 * ONE_WEEK

    /**
     * Branch order decides the result, measured from now. If now is 10:00 and the date is 08:30
     * the same day, the result is "08:30 hrs". If the date is 23:00 the previous day, the
     * yesterday label is used. A future date on another day within 24 hours gives "N/A". Past
     * dates under a week give the weekday, and past dates over 364 days give the year. Everything
     * else, including dates more than a day ahead, gives the month name.
     */
    fun shortDate(date: Date, context: Context): String {
        val now = Date()
        val yesterday = Date(now.time - ONE_DAY)
        val delta = now.time - date.time
        // One Calendar is reused to read the day-of-month of now, of the date and of yesterday in
        // turn. Only the day number is compared, never the month.
        val cal = Calendar.getInstance()
        cal.timeInMillis = now.time
        val today_of_month = cal.get(Calendar.DAY_OF_MONTH)
        cal.timeInMillis = date.time
        val date_day_of_month = cal.get(Calendar.DAY_OF_MONTH)
        cal.timeInMillis = yesterday.time
        val yesterday_of_month = cal.get(Calendar.DAY_OF_MONTH)
        val defaultLocale = Locale.getDefault()
        return if (date_day_of_month == today_of_month && abs(delta) < ONE_DAY) {
            SimpleDateFormat("HH:mm", defaultLocale).format(date) + " hrs"
        } else if (delta > 0 && delta < TWO_DAYS && date_day_of_month == yesterday_of_month) {
            context.getString(R.string.yesterday)
        } else if (delta < 0 && (date_day_of_month != today_of_month) && abs(delta) < ONE_DAY) {
            "N/A"
        } else if (delta > 0 && delta < ONE_WEEK) {
            SimpleDateFormat("EEEE", defaultLocale).format(date)
        } else if (delta > 0 && delta > ONE_YEAR) {
            SimpleDateFormat("yyyy", defaultLocale).format(date)
        } else {
            SimpleDateFormat("MMMM", defaultLocale).format(date)
        }
    }

    @JvmStatic
    fun shortRelativeToToday(context: Context, date: Date, includeTime: Boolean = false): String {
        val now = Calendar.getInstance().midnight()
        val delta = now.timeInMillis - date.time
        val today_day_of_month = now.get(Calendar.DAY_OF_MONTH)
        // The calendar is first moved back a day to read yesterday's day number, then overwritten
        // with the date, so these reads must stay in this order.
        now.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday_day_of_month = now.get(Calendar.DAY_OF_MONTH)
        now.timeInMillis = date.time
        val date_day_of_month = now.get(Calendar.DAY_OF_MONTH)
        val localeDefault = Locale.getDefault()
        // When includeTime is set, a 12-hour time with a leading space is appended to every result
        // except "N/A".
        val ts = if (includeTime) SimpleDateFormat(" hh:mm a", localeDefault).format(date) else ""
        return if (abs(delta) < ONE_DAY && date_day_of_month == today_day_of_month) {
            context.getString(R.string.today) + ts
        } else if (delta in 1..<TWO_DAYS && date_day_of_month == yesterday_day_of_month) {
            context.getString(R.string.yesterday) + ts
        } else if (delta < 0 && abs(delta) < ONE_DAY) {
            "N/A"
        } else if (delta in 1..<ONE_WEEK) {
            var weekMonthStr = SimpleDateFormat("EEEE", localeDefault).format(date)
            // Some locales return lowercase weekday and month names, so only the first character
            // is title-cased.
            if (weekMonthStr.isNotEmpty()) {
                weekMonthStr =
                    (if (weekMonthStr[0].isLowerCase()) weekMonthStr[0].titlecase(Locale.getDefault()) else weekMonthStr[0]).toString() + weekMonthStr.substring(
                        1
                    )
            }
            weekMonthStr + ts
        } else if (delta > ONE_YEAR) {
            SimpleDateFormat("yyyy-MMM-dd", localeDefault).format(date) + ts
        } else {
            // This branch covers past dates from a week to 364 days and future dates beyond
            // tomorrow.
            var weekMonthStr = SimpleDateFormat("MMM-dd", localeDefault).format(date)
            if (weekMonthStr.isNotEmpty()) {
                weekMonthStr =
                    (if (weekMonthStr[0].isLowerCase()) weekMonthStr[0].titlecase(Locale.getDefault()) else weekMonthStr[0]).toString() + weekMonthStr.substring(
                        1
                    )
            }
            weekMonthStr + ts
        }
    }

    /**
     * A year is added only for dates more than 364 days before today's midnight. Future dates and
     * recent ones show weekday, day and full month.
     */
    fun relativeFull(date: Date): String {
        val c_now_full = Calendar.getInstance()
        c_now_full.set(Calendar.HOUR_OF_DAY, 0)
        c_now_full.set(Calendar.MINUTE, 0)
        c_now_full.set(Calendar.SECOND, 0)
        c_now_full.set(Calendar.MILLISECOND, 0)
        val now = Date(c_now_full.timeInMillis)
        val delta = now.time - date.time

        return if (delta > 0 && delta > ONE_YEAR) {
            SimpleDateFormat("EEE dd, MMM yyyy", Locale.getDefault()).format(date)
        } else {
            SimpleDateFormat("EEE dd, MMMM", Locale.getDefault()).format(date)
        }
    }

    /**
     * Uses the same year rule as relativeFull, adding a 24-hour time and " hrs".
     */
    fun fullDatetime(date: Date): String {
        val c_now_full = Calendar.getInstance()
        c_now_full.set(Calendar.HOUR_OF_DAY, 0)
        c_now_full.set(Calendar.MINUTE, 0)
        c_now_full.set(Calendar.SECOND, 0)
        c_now_full.set(Calendar.MILLISECOND, 0)
        val now = Date(c_now_full.timeInMillis)
        val delta = now.time - date.time

        return if (delta > 0 && delta > ONE_YEAR) {
            SimpleDateFormat(
                "EEE dd, MMM yyyy HH:mm", Locale.getDefault()
            ).format(date) + " hrs"
        } else {
            SimpleDateFormat(
                "EEE dd, MMMM HH:mm", Locale.getDefault()
            ).format(date) + " hrs"
        }
    }
}
