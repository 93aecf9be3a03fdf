/*
 * Zeroes the receiver Calendar's time fields in place and returns that same instance.
 */
package com.obvobex.info.androidtracker.utils

import java.util.Calendar

internal fun Calendar.midnight(): Calendar {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)

    return this
}
