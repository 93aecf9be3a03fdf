package info.obvobex.apirepository.model

/**
 * Where the job was last reported; [timestamp] in epoch seconds.
 */
data class ApiLatestLocation(val latitude: Double, val longitude: Double, val timestamp: Long)
