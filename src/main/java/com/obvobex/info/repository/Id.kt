/*
 * Wraps one Long identifier that may be null.
 */
package com.obvobex.info.repository

data class Id(val id: Long?)
