/*
 * ServiceResponse with an ApiUserStatusRecord list that defaults to empty but may still be null.
 */
package com.obvobex.info.repository.internal

import com.obvobex.info.repository.model.ApiUserStatusRecord

data class UserStatusRecordResponse(val data: List<ApiUserStatusRecord>? = emptyList()) : ServiceResponse()
