/*
 * Extends SuccessResponse, and data holds one job or null.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.internal.SuccessResponse
import info.obvobex.apirepository.model.ApiJob

data class JobByIdResponse(val data: ApiJob?) : SuccessResponse()
