/*
 * Gson target for the create-job reply; createJob reads data.id as the new server id.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.internal.SuccessResponse

data class CreateJobResponse(val data: Id) : SuccessResponse()
