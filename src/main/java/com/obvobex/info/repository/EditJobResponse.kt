/*
 * Gson target for the update-job reply; updateJob checks success, then reads data.id.
 */
package com.obvobex.info.repository

import com.obvobex.info.repository.internal.ServiceResponse

data class EditJobResponse(val data: Id) : ServiceResponse()
