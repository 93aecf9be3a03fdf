package info.obvobex.lib.jobs.utils

object TimeUtils {
    /**
     * A duration in seconds as hours and minutes, e.g. 5400 gives "1h 30m" and 600 gives "10m".
     */
    fun generateDurationStr(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"
    }
}
