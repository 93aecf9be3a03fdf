/*
 * Holds a forms list result; the flag is passed to ServiceResponse, and the defaults give an
 * unsuccessful instance with null lists.
 */
package com.obvobex.info.androidtracker.api

import com.obvobex.info.repository.internal.ServiceResponse
import info.obvobex.formslib.models.FormSummary

data class FormsListResponse(
    val successful: Boolean = false,
    val availableSurveyIds: List<Long>? = null,
    val data: List<FormSummary>? = null
) : ServiceResponse(successful)
