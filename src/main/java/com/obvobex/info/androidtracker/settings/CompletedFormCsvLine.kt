/*
 * Turns one CompletedForm into a single CSV row whose columns follow the completed-forms header in
 * exportFormsCsv, with the response field passed through the activity's toCsvCell.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.models.CompletedForm

internal class CompletedFormCsvLine(
    private val activity: SettingsActivity,
) : (CompletedForm) -> CharSequence {
    override fun invoke(form: CompletedForm): CharSequence {
        val responseStr = activity.toCsvCell(form.response)
        return "${form.id},${form.surveyID},\"${form.name}\",${form.timestamp},$responseStr,${form.eventId},${form.guid},${form.jobId},${form.jobLocalId},${form.poiId},${form.poiLocalId}"
    }
}
