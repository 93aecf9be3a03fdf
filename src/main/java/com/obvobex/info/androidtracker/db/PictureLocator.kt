/*
 * Locates one stored picture by its database row, file path and URI, and by the form, response and
 * question it belongs to.
 */
package com.obvobex.info.androidtracker.db

data class PictureLocator(
// DB Location

        val dbID: Long,
        val name: String?,

// File Location
        val path: String?,

// Photo Info
        val pid: String,
        val question_id: Long,
        val repetition: Int?,
        val timestamp: Long,
        val uri: String?,
        val formResponseId: Long,
        val formId: Long?
)
