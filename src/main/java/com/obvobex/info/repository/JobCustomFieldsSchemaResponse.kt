/*
 * Extends SuccessResponse, and data holds the job custom field schema, possibly null.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.internal.SuccessResponse
import info.obvobex.apirepository.model.JobCustomFieldSchema

data class JobCustomFieldsSchemaResponse(
        val data: JobCustomFieldSchema?,
) : SuccessResponse()
