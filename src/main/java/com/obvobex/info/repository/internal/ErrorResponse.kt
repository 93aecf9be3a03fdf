/*
 * Wraps a nullable list of StsaError entries, so callers must handle null.
 */
package com.obvobex.info.repository.internal

data class ErrorResponse(val errors: List<StsaError>?)
