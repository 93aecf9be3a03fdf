package com.obvobex.info.androidtracker.tracking.log

/**
 * Holder for the most relevant logs.
 */
data class StoredLogs(
        /** Most relevant application logs. */
        val logs: String,
        /** Raw locations received from the system. */
        val locationRaw: String,
        /** Locations input in to the database. */
        val locationInput: String,
        /** Locations stored in the database. */
        val locationStored: String
)
