/*
 * Room row recording one network transfer: endpoint, parameters, direction, byte count and time.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class DataConsumptionItem
(
        @PrimaryKey(autoGenerate = true) val id: Long,
        val endpoint: String,
        val params: String,
        val downloaded: Boolean,
        val bytes: Long,
        val timestamp: Long
)
