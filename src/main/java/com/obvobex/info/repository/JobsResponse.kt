/*
 * Extends SuccessResponse, and data holds a non-null list of jobs.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.internal.SuccessResponse
import info.obvobex.apirepository.model.ApiJob

data class JobsResponse(
        val data: List<ApiJob>,
) : SuccessResponse()
