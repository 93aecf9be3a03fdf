package info.obvobex.lib.jobs.models

/**
 * How a jobs list is sorted; HOUR is by start time.
 */
enum class SortingOption { HOUR }
