/*
 * Extends ServiceResponse, and data holds a list of job types, possibly null.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.internal.ServiceResponse
import com.obvobex.info.repository.model.ApiJobType

data class JobTypesResponse(
        val data: List<ApiJobType>?,
) : ServiceResponse()
