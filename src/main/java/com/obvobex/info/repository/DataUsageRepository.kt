/*
 * Contract for recording network traffic per endpoint, direction, byte count and time; the
 * size-only method is deprecated.
 */
package com.obvobex.info.repository

interface DataUsageRepository {

    fun add(endpoint: String, params: String, download: Boolean, bytes: Long, timestamp: Long)

    @Deprecated(message = "Use method add instead")
    fun addToDownloadedData(size: Int)
}
