/*
 * Room migration that adds a nullable TEXT remoteId column to the POI table named by the caller
 * when it is missing, then runs the optional block. Rows already in the table get NULL there.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class SupportForRemoteIdInPoisMigration(
    from: Int,
    to: Int,
    private val poiTableName: String,
    private val block: ((SupportSQLiteDatabase) -> Unit)? = null
) : Migration(from, to) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // This selects the column and return -1 if the columns does not exist.
        migratePoiTable(database)
        block?.invoke(database)
    }

    private fun migratePoiTable(
        database: SupportSQLiteDatabase,
    ) {
        database.query(
            "SELECT * FROM $poiTableName " +
                    "LIMIT 1"
        )?.apply {
            // On a table that already has remoteId this check skips the ALTER, so only block does
            // any work.
            if (getColumnIndex("remoteId") == -1) {
                database.execSQL("ALTER TABLE $poiTableName ADD COLUMN `remoteId` TEXT")
            }
        }?.close()
    }
}
