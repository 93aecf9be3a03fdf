/*
 * Formats one data consumption item as a detail CSV row: id, timestamp, endpoint, quoted params,
 * bytes, downloaded.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.db.DataConsumptionItem

internal object DataConsumptionDetailFormatter : (DataConsumptionItem) -> CharSequence {

    override fun invoke(item: DataConsumptionItem): CharSequence {
        return "${item.id},${item.timestamp},${item.endpoint},\"${item.params}\",${item.bytes},${item.downloaded}"
    }
}
