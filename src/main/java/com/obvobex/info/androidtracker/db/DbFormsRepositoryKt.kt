/*
 * Copies the API forms response's success flag, survey ids and data into the forms library's
 * FormsListResponse.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.api.FormsListResponse

internal fun FormsListResponse.toLibFormsListResponse(): info.obvobex.formslib.repository.FormsListResponse {
    return info.obvobex.formslib.repository.FormsListResponse(
        success, availableSurveyIds, data
    )
}
