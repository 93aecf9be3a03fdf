/*
 * Open holder of a single success flag, which is false unless set.
 */
package com.obvobex.info.repository.internal

open class SuccessResponse(val success: Boolean = false)
