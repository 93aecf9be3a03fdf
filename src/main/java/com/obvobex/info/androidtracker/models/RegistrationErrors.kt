/*
 * Holds one field error from a registration reply. pretty gives a short line with key, value and
 * error, and toString lists all five fields.
 */
package com.obvobex.info.androidtracker.models

class RegistrationErrors(
    val key: String?,
    val name: String?,
    val is_dirty: Boolean?,
    val error: String?,
    val value: String?
) {
    fun pretty(): String {
        return "key=$key, value=$value, error=$error"
    }

    override fun toString(): String {
        return "RegistrationErrors(key=$key, name=$name, is_dirty=$is_dirty, error=$error, value=$value)"
    }
}
