/*
 * Keeps the local forms table, pending in-progress forms and the stored forms-changed time in step
 * with server data, implementing the forms library's repository over FormsDB and PendingFormDao.
 * Server data comes in through either updateForms overload, which writes forms and then records
 * the change time in DownloadPrefsRepository. Reads go straight to FormsDB, and fetchForms calls
 * the API on the IO dispatcher. storeFormInProgress returns the id that
 * updateResponseIdOfFormInProgress later takes.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.api.ApiFormsRepository
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.models.PendingForm
import info.obvobex.formslib.models.FormSummary
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.formslib.repository.FormsListResponse
import info.obvobex.formslib.repository.FormsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn

class DbFormsRepository(
    private val formsDB: FormsDB,
    private val pendingFormDao: PendingFormDao,
    private val downloadPrefsRepository: DownloadPrefsRepository,
    private val apiFormsRepository: ApiFormsRepository,
) : FormsRepository {

    /**
     * Incremental sync: returns false, leaving forms and the stored date unchanged, when the
     * server lists ids found neither in the table nor in forms, so the caller must request
     * everything. With newIDs [1,2,3], a table of [1,2,4] and forms holding serverID 3, row 4 is
     * deleted, missing is [3], it is covered, and the result is true.
     */
    fun updateForms(
        forms: List<FormSummary>?,
        availableFormIds: List<Long>?,
        previousChangedDate: Long,
        changedEpochSeconds: Long
    ): Boolean {
        availableFormIds?.let { newIDs ->
            if (previousChangedDate > 0) {
                // Deletion runs before the check, so it persists even when the method returns
                // false.
                formsDB.deleteNotInIds(newIDs)
                if (shouldRequestAllForms(findMissingIds(newIDs), forms)) {
                    return false
                }
            }
        }
        forms?.let {
            formsDB.replaceForms(it)
        }
        downloadPrefsRepository.formsChangedDate = changedEpochSeconds
        return true
    }

    /**
     * Full sync: a non-null list replaces the whole table, while null keeps the rows but still
     * stores the date.
     */
    override suspend fun updateForms(forms: List<FormSummary>?, changedEpochSeconds: Long) {
        forms?.also {
            formsDB.deleteAllFormsAndInsert(forms)
        }
        downloadPrefsRepository.formsChangedDate = changedEpochSeconds
    }

    /**
     * Server ids absent from the table, e.g. [5,6,7] minus [6] gives [5,7].
     */
    private fun findMissingIds(newIDs: List<Long>): List<Long> = newIDs - formsDB.idList()

    /**
     * An empty missing list never asks for everything; a null forms list asks whenever anything is
     * missing.
     */
    private fun shouldRequestAllForms(
        missingIds: List<Long>,
        forms: List<FormSummary>?
    ) = !(forms?.map { it.serverID } ?: emptyList()).containsAll(missingIds)


    fun getFormSummariesFromDb(): List<FormSummaryDAO> {
        return formsDB.retrieveSimplifiedFormsSummary()
    }

    /**
     * Implementation of [FormsRepository]
     */
    override suspend fun fetchForms(): FormsListResponse {
        // Runs the API call on IO and maps the app response to the library type.
        return withContext(Dispatchers.IO) {
            apiFormsRepository.fetchForms(0L).toLibFormsListResponse()
        }
    }

    /**
     * flowOf receives a list already queried when this method is called, so the read happens on
     * the caller's thread and the flow emits that one list.
     */
    override fun getSimplifiedFormsDefinitionsByIds(formIds: List<Long>): Flow<List<FormSummaryDAO>> {
        return flowOf(
            formsDB.retrieveSimplifiedFormsSummaryByIds(formIds)
        ).flowOn(Dispatchers.IO)
    }



    override suspend fun insertCompletedForm(
        formId: Long,
        name: String,
        timestamp: Long,
        response: String,
        poiServerId: Long?,
        poiLocalId: Long?,
    ): Long {
        // Null POI ids are stored as -1.
        return formsDB.insertCompletedForm(
            surveyID = formId,
            name = name,
            timestamp = timestamp,
            response = response,
            poiId = poiServerId ?: -1,
            localPoiId = poiLocalId ?: -1
        )
    }

    override suspend fun retrieveCompleteFormSummary(serverId: Long): FormSummary? {
        return formsDB.retrieveCompleteFormSummary(serverId)
    }

    override suspend fun retrieveSimplifiedFormsSummary(): List<FormSummaryDAO> {
        return formsDB.retrieveSimplifiedFormsSummary()
    }

    override suspend fun retrieveSimplifiedFormsSummaryByIds(
        formIds: List<Long>
    ): List<FormSummaryDAO> {
        return formsDB.retrieveSimplifiedFormsSummaryByIds(formIds)
    }

    override suspend fun storeFormInProgress(
        formId: Long,
        formTitle: String,
        responses: String,
        currentPage: Int,
        jobId: Long?,
        timestamp: Long,
        completed: Boolean,
        pendingFormId: Long?
    ): Long? {
        // Only completed forms or forms tied to a job are saved; others return null and write
        // nothing.
        if (completed || jobId != null) {
            val pendingForm =
                pendingFormId?.let { pendingFormDao.getById(it) }
            // A null pendingFormId or one with no row both insert a new record and return the id
            // from insert.
            if (pendingForm == null) {
                return pendingFormDao.insert(
                    PendingForm(
                        0L,
                        0L,
                        formId,
                        formTitle,
                        currentPage,
                        responses,
                        jobId,
                        null,
                        timestamp,
                        completed,
                    )
                )
            } else {
                // Only content fields change; id, formId, jobId and responseId are kept, and that
                // id is returned.
                val updatedPendingForm = pendingForm.copy(
                    formTitle = formTitle,
                    currentPage = currentPage,
                    responses = responses,
                    timestamp = timestamp,
                    completed = completed,


                )
                pendingFormDao.update(
                    updatedPendingForm
                )
                return updatedPendingForm.id
            }
        } else
            return null
    }

    override suspend fun updateResponseIdOfFormInProgress(pendingFormId: Long, responseId: Long) {
        // Does nothing when no pending form has this id.
        val pendingForm = pendingFormDao.getById(pendingFormId)
        pendingForm?.let {
            val updatedPendingForm = it.copy(
                responseId = responseId
            )
            pendingFormDao.update(updatedPendingForm)
        }
    }

}
