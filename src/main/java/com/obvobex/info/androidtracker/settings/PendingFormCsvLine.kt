/*
 * Formats one PendingForm as a CSV row in the pending-forms header order from exportFormsCsv;
 * responses go through the activity's toCsvCell, and only the title is wrapped in quotes here.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.models.PendingForm

internal class PendingFormCsvLine(
    private val activity: SettingsActivity,
) : (PendingForm) -> CharSequence {
    override fun invoke(form: PendingForm): CharSequence {
        val responseStr = activity.toCsvCell(form.responses)
        return "${form.id},${form.responseId},${form.formId},\"${form.formTitle}\",${form.currentPage},$responseStr,${form.localJobId},${form.customEventGUID},${form.timestamp},${form.completed},${form.readyToSend}"
    }
}
