package com.obvobex.info.androidtracker.services

enum class DownloadResult {
    PROGRESS,
    SUCCESS,
    FAILURE_GENERAL,
    FAILURE_PERMISSIONS,
    FAILURE_SESSION;

    /**
     * Whether this result is one of the failure states.
     */
    fun isFailure(): Boolean {
        // PROGRESS and SUCCESS are not failures.
        return this in listOf(FAILURE_GENERAL, FAILURE_PERMISSIONS, FAILURE_SESSION)
    }
}
