/*
 * Loads a stored form by server ID off the main thread, parses its JSON into a FormDef and, when
 * needed, builds the open jobs the form could be sent to as contacts. The result goes back through
 * a callback rather than observable state.
 */
package com.obvobex.info.androidtracker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvobex.info.androidtracker.db.FormsDB
import com.obvobex.info.androidtracker.db.JobsRepository
import com.obvobex.info.androidtracker.models.epochToInstant
import com.obvobex.info.androidtracker.models.toEpoch
import info.obvobex.formslib.models.ExternalJobContact
import info.obvobex.formslib.models.FormDef
import info.obvobex.formslib.models.FormSummaryDAO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalTime

class FormListViewModel(private val formsDB: FormsDB, private val jobsRepository: JobsRepository): ViewModel() {

    /**
     * The callback gets a null form when no complete summary is stored for the server ID. It gets
     * a null job list whenever the form has no send_to_contact question, so null is not the same
     * as an empty list.
     */
    fun loadSingleForm(form: FormSummaryDAO, block: (form: FormDef?, attachableJobs: List<ExternalJobContact>?) -> Unit) {
        viewModelScope.launch {
            val formDef = withContext(Dispatchers.IO) {
                formsDB.retrieveCompleteFormSummary(form.serverID)?.let {
                    FormDef.generateForm(it.json)
                }
            }
            // Job contacts are only loaded when the form has a send-to-contact question
            val attachableJobs: List<ExternalJobContact>? = if(formDef?.questions?.any  { it.type == "send_to_contact" } == true) {
                withContext(Dispatchers.IO) {
                    val time = LocalTime(0, 0, 0, 0)
                    // Each start day becomes epoch milliseconds at midnight of that day, and
                    // mapNotNull drops jobs with no start day.
                    jobsRepository.getAllOpenWithStartDateList().mapNotNull { job ->
                        job.startDay?.let {
                            ExternalJobContact(
                                job.objective,
                                it.toLocalDateTime(time).toEpoch().epochToInstant().millis,
                                job.contactName,
                                job.contactEmail,
                                job.contactPhone
                            )
                        }
                    }
                }
            }else {
                null
            }
            block(formDef, attachableJobs)
        }
    }
}
