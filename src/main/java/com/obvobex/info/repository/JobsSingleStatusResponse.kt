/*
 * Extends SuccessResponse, and data holds a single non-null job status.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.internal.SuccessResponse
import info.obvobex.apirepository.model.ApiJobStatus

data class JobsSingleStatusResponse(val data: ApiJobStatus) : SuccessResponse()
