/*
 * Records network data usage. The deprecated path adds a download size to a running total kept by
 * TrackerApp and logs it, while add saves each positive transfer as a row through
 * DataConsumptionDao.
 */
package com.obvobex.info.androidtracker.api

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.DataConsumptionDao
import com.obvobex.info.androidtracker.db.DataConsumptionItem
import com.obvobex.info.repository.DataUsageRepository
import kotlin.math.pow

class TrackerDataUsageRepository(val app: TrackerApp, private val dataConsumptionDao: DataConsumptionDao) : DataUsageRepository {
    @Deprecated("Use method add instead")
    override fun addToDownloadedData(size: Int) {
        val spent = app.dataConsumption
        val formatted = formatData(spent)
        if(size>0) {
            app.addDownloadedData(size)
            Log.d("OkHttp TOTAL_DATA_SPENT Count: $formatted ($spent)")
        } else {
            Log.d("OkHttp TOTAL_DATA_SPENT no data added. Count: $formatted ($spent)")
        }
    }

    override fun add(endpoint: String, params: String, download: Boolean, bytes: Long, timestamp: Long) {
        // Zero or negative byte counts are skipped, so no row is inserted for them.
        if(bytes>0L) {
            val item = DataConsumptionItem(
                0L,
                endpoint,
                params,
                download,
                bytes,
                timestamp,
            )
            dataConsumptionDao.insert(item)
        }
    }

    private fun formatData(bytes: Long, si: Boolean = true): String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) return "$bytes B"
        // exp is the largest power of unit not above bytes; for 1,500,000 bytes in SI units it is
        // 2, giving 1.5 MB.
        val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
        // The prefix is taken at index exp - 1; binary units add i, as in KiB.
        val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
        return String.format("%.1f %sB", bytes / unit.toDouble().pow(exp.toDouble()), pre)
    }
}
