/*
 * Holds a job type as a numeric id paired with a name.
 */
package com.obvobex.info.repository.model

data class ApiJobType (
    val id: Long,
    val name: String
)
