/*
 * Builds the completed-forms and pending-forms CSV texts, each a header line plus one
 * newline-joined row per record, and returns them as a pair with the completed forms first.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.formsDB

internal fun SettingsActivity.exportFormsCsv(db: AppDB): Pair<String, String> {
    // Completed rows come from formsDB, not from the db argument; with no records the result is
    // just the header line.
    val completeForms = this.formsDB.allPending()

    val completeFormsCsv = completeForms.joinToString(
        separator = "\n",
        prefix = "ID,SurveyID,Name,Timestamp,Response,EventID,GUID,JobId,JobLocalID,PoiId,PoiLocalId\n",
        transform = CompletedFormCsvLine(this)
    )

    val pendingFormsCsv = db.pendingFormDao().getAll().joinToString(
        separator = "\n",
        prefix = "ID,ResponseID,FormID,Form Title,Current Page,Responses,Local JobID,Custom Event GUID,Timestamp,Completed,ReadyToSend\n",
        transform = PendingFormCsvLine(this)
    )
    return completeFormsCsv to pendingFormsCsv
}
