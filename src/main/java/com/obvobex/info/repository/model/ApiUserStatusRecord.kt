/*
 * Holds a user status with an optional timestamp and no id lists.
 */
package com.obvobex.info.repository.model

data class ApiUserStatusRecord(
    var id: Long,
    var name: String,
    var color: String,
    val working: Int,
    var deactivated: Int = 0,
    val timestamp: Long? = null
)
