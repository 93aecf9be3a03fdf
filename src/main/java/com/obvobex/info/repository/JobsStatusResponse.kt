/*
 * Carries job statuses from a successful response, with a flag and custom order defaulting to
 * false and empty.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.internal.SuccessResponse
import info.obvobex.apirepository.model.ApiJobStatus

data class JobsStatusResponse(
    val disablePresetJobStatuses: Boolean = false,
    val customOrder: List<String> = emptyList(),
    val data: List<ApiJobStatus>
) : SuccessResponse()
