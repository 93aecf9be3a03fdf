package info.obvobex.formslib.repository

import info.obvobex.formslib.models.FormSummary

/**
 * The forms list of the server: the ids of every form available to the user and the forms themselves.
 */
data class FormsListResponse(
    val success: Boolean,
    val availableSurveyIds: List<Long>?,
    val data: List<FormSummary>?
)
