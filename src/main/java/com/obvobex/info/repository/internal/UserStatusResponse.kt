/*
 * ServiceResponse wrapping a single ApiUserStatus; equality compares only data.
 */
package com.obvobex.info.repository.internal

import com.obvobex.info.repository.model.ApiUserStatus

data class UserStatusResponse(val data: ApiUserStatus) : ServiceResponse()
