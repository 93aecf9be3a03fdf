/*
 * Tells whether a date lies in the device's current year.
 */
package info.obvobex.lib.jobs.adapters

import org.joda.time.LocalDate

fun isCurrentYear(date: LocalDate) = date.year == LocalDate.now().year
