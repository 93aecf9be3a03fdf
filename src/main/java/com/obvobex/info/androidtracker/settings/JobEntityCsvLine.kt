/*
 * Formats a JobEntity as one CSV row in the jobs header order used by jobsCsv; it keeps no state,
 * so one shared object serves every row.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.models.JobEntity

internal object JobEntityCsvLine : (JobEntity) -> CharSequence {
    override fun invoke(job: JobEntity): CharSequence {
        with (job) {
            return "$localId,$id,\"$objective\",$status,$startDay,$startDateTime,$endDateTime,$closedDateTime,$poiId,$localPoiId,$lastStatusChangeDate,$pendingUpdate,$updatesPending";
        }
    }
}
