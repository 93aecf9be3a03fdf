/*
 * Retry strategy for events that cannot be retried: isRetryable returns false and retry always
 * throws, so callers must check isRetryable first.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.models.TrackerEvent

class NoOpRetryStrategy(private val event: TrackerEvent) : EntityRetryStrategy() {
    override fun isRetryable(): Boolean
        = false

    override suspend fun retry(): Boolean {
        throw IllegalStateException("Entity is not retryable $event")
    }
}
