/*
 * Reads the jobs DAO's full list and joins one JobEntityCsvLine row per job under a fixed header,
 * separated by newlines; an empty table yields only the header.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.db.AppDB

internal fun SettingsActivity.jobsCsv(db: AppDB): String {
    return db.jobsDao().all.joinToString(
        separator = "\n",
        prefix = "Local ID,Server ID,Objective,Status,Start Day,Start DateTime,End DateTime,Closed DateTime,Poi ID,Local Poi ID,Last Status change date,Pending Update,Updates Pending\n",
        transform = JobEntityCsvLine
    )
}
