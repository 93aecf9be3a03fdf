package com.obvobex.info.androidtracker.api

import com.obvobex.info.androidtracker.models.ApiCustomEventReason
import com.obvobex.info.repository.internal.ServiceResponse

/**
 * Carries the custom event reasons and defaults to an empty list.
 */
class CustomEventsResponse(val data: List<ApiCustomEventReason> = emptyList()) : ServiceResponse()
