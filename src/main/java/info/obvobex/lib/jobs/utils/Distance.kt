package info.obvobex.lib.jobs.utils

import java.util.Locale

/**
 * A distance in meters for display: whole meters below 1 km, else kilometers with one decimal,
 * e.g. 850 gives "850 m" and 1530 gives "1.5 km".
 */
fun formatDistance(meters: Number): String {
    val value = meters.toDouble()
    return if (value < 1000) "${value.toInt()} m" else String.format(Locale.US, "%.1f km", value / 1000)
}
