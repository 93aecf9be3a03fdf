package info.obvobex.lib.jobs.models

import java.io.Serializable

/**
 * Where the job's status was last changed; [timestamp] in epoch seconds.
 */
data class LatestLocation(val latitude: Double, val longitude: Double, val timestamp: Long) : Serializable
