/*
 * Service response that carries an optional jobs schema, which defaults to null.
 */
package com.obvobex.info.androidtracker.jobs

import com.obvobex.info.repository.internal.ServiceResponse
import info.obvobex.lib.jobs.models.JobsJsonSchema

data class JobsJsonSchemaResponse(val data: JobsJsonSchema? = null) : ServiceResponse()
