package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.DataConsumptionItem

/**
 * Returns (summary, detail) CSV texts for items after the given timestamp. Items a=100, a=50, b=20
 * give summary rows "a,150" and "b,20". With no items, only the headers remain.
 */
internal suspend fun dataLogsCsv(app: TrackerApp, from: Long): Pair<String, String> {
    val db = AppDB.getInstance(app)
    val dataConsumptionItems = db.dataConsumptionDao().allFromTimestamp(from)
    val endpointSummaries = dataConsumptionItems
        .groupBy { it.endpoint }
        .map { it.key to it.value.sumOf(DataConsumptionItem::bytes) }
    return endpointSummaries.joinToString(
        separator = "\n",
        prefix = "Endpoint,Total Bytes\n",
        transform = EndpointSummaryFormatter
    ) to
        dataConsumptionItems.joinToString(
            separator = "\n",
            prefix = "ID,Timestamp(millis),Endpoint,Params,Bytes,Downloaded\n",
            transform = DataConsumptionDetailFormatter
        )
}
