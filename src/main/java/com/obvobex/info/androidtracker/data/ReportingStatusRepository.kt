/*
 * Holds one process-wide reporting status as a StateFlow that collectors can observe, starting at
 * Started, and each broadcast method sets one fixed status.
 */
package com.obvobex.info.androidtracker.data

import kotlinx.coroutines.flow.MutableStateFlow

object ReportingStatusRepository {
    val reportingStatus = MutableStateFlow(ReportingStatus.Started)

    fun broadcastFailed() {
        // Retries compareAndSet until the swap succeeds, so the target status always ends up set
        // even under concurrent callers.
        while (true) {
            val oldStatus = reportingStatus.value
            if (reportingStatus.compareAndSet(oldStatus, ReportingStatus.Failed))
                break
        }
    }

    fun broadcastSuccess() {
        while (true) {
            val oldStatus = reportingStatus.value
            if (reportingStatus.compareAndSet(oldStatus, ReportingStatus.Successful))
                break
        }
    }
    fun broadcastNotConnected() {
        while (true) {
            val oldStatus = reportingStatus.value
            if (reportingStatus.compareAndSet(oldStatus, ReportingStatus.NotConnected))
                break
        }
    }
    enum class ReportingStatus {
        Started, Successful, Failed, NotConnected
    }
}
