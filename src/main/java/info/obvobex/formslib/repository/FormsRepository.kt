package info.obvobex.formslib.repository

import info.obvobex.formslib.models.FormSummary
import info.obvobex.formslib.models.FormSummaryDAO
import kotlinx.coroutines.flow.Flow

/**
 * The app's store of forms, completed responses and forms in progress.
 */
interface FormsRepository {
    suspend fun updateForms(forms: List<FormSummary>?, changedEpochSeconds: Long)

    suspend fun fetchForms(): FormsListResponse

    fun getSimplifiedFormsDefinitionsByIds(formIds: List<Long>): Flow<List<FormSummaryDAO>>

    /** Returns the id of the stored response. */
    suspend fun insertCompletedForm(
        formId: Long,
        name: String,
        timestamp: Long,
        response: String,
        poiServerId: Long?,
        poiLocalId: Long?
    ): Long

    /** Null when no form has this server id. */
    suspend fun retrieveCompleteFormSummary(serverId: Long): FormSummary?

    suspend fun retrieveSimplifiedFormsSummary(): List<FormSummaryDAO>

    suspend fun retrieveSimplifiedFormsSummaryByIds(formIds: List<Long>): List<FormSummaryDAO>

    /** Returns the id of the stored form in progress, or null when it was not stored. */
    suspend fun storeFormInProgress(
        formId: Long,
        formTitle: String,
        responses: String,
        currentPage: Int,
        jobId: Long?,
        timestamp: Long,
        completed: Boolean,
        pendingFormId: Long?
    ): Long?

    suspend fun updateResponseIdOfFormInProgress(pendingFormId: Long, responseId: Long)
}
