/*
 * Room migration that moves a POI table and a POI group table, whose names the caller passes in,
 * to a layout keyed by an auto-incremented localId, keeping each old id as serverId. migrate
 * rebuilds the POI table first, then the group table, then runs the optional block on the same
 * database. Each rebuild first reads the table's column list and does nothing if localId is
 * already there, so a table already in the new layout is left alone. A rebuild copies rows into an
 * "_aux" table, drops the old table, renames the copy and adds a unique index on serverId, all in
 * one transaction.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class SupportForLocalPoisAndPoiGroupsMigration(
    from: Int,
    to: Int,
    private val poiTableName: String,
    private val poiGroupTableName: String,
    private val block: ((SupportSQLiteDatabase) -> Unit)? = null
) : Migration(from, to) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // This selects the column and return -1 if the columns does not exist.
        migratePoiTable(database)
        migratePoiGroupTable(database)
        block?.invoke(database)
    }

    private fun migratePoiTable(
        database: SupportSQLiteDatabase,
    ) {
        database.query(
            "SELECT * FROM $poiTableName " +
                    "LIMIT 1"
        )?.apply {
            // LIMIT 1 keeps the query cheap; the cursor still reports every column name when the
            // table has no rows.
            if (getColumnIndex("localId") == -1) {
                val auxTableName = poiTableName + "_aux"
                val oldParams = "(serverId, name, latitude, longitude, radius, isRound, serverGroupId, corners, area, southWestLatitude, southWestLongitude, northEastLatitude, northEastLongitude)"
                // Rebuild the table with a local primary key, keeping the old rows
                database.transaction {
                    execSQL(
                        "CREATE TABLE IF NOT EXISTS $auxTableName (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`serverId` INTEGER, `name` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `isRound` INTEGER NOT NULL, `localGroupId` INTEGER, `serverGroupId` INTEGER, `corners` TEXT NOT NULL, `area` REAL NOT NULL, `southWestLatitude` REAL NOT NULL, `southWestLongitude` REAL NOT NULL, `northEastLatitude` REAL NOT NULL, `northEastLongitude` REAL NOT NULL)"
                    )
                    // localGroupId is not in the copied column list, so it is NULL for every
                    // copied row; the old groupID becomes serverGroupId and localId is numbered
                    // fresh by AUTOINCREMENT.
                    execSQL(
                        "INSERT INTO $auxTableName $oldParams SELECT id AS serverId, name, latitude, longitude, radius, isRound, groupID AS serverGroupId, corners, area, southWestLatitude, southWestLongitude, northEastLatitude, northEastLongitude FROM $poiTableName"
                    )
                    // The old table must be dropped before the rename can take its name; if any
                    // statement in the block throws, the transaction rolls back and the old table
                    // stays as it was.
                    execSQL("DROP TABLE $poiTableName")
                    execSQL("ALTER TABLE $auxTableName RENAME TO $poiTableName")
                    // SQLite treats NULLs as distinct in a unique index, so rows without a
                    // serverId never clash; two copied rows with the same non-null serverId would
                    // make this statement fail and roll back the whole rebuild.
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Poi_serverId` ON $poiTableName (`serverId`)")
                }
            }
        }?.close()
    }

    private fun migratePoiGroupTable(
        database: SupportSQLiteDatabase,
    ) {
        database.query("SELECT * FROM $poiGroupTableName LIMIT 1")?.apply {
            if (getColumnIndex("localId") == -1) {
                val auxTableName = poiGroupTableName + "_aux"
                // Only these three columns are copied; localId is assigned by AUTOINCREMENT, so
                // copied groups get new local keys.
                val oldParams = "(serverId, name, color)"
                // Rebuild the table with a local primary key, keeping the old rows
                database.transaction {
                    execSQL(
                        "CREATE TABLE IF NOT EXISTS $auxTableName (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,`serverId` INTEGER, `name` TEXT NOT NULL, `color` TEXT NOT NULL)"
                    )
                    execSQL(
                        "INSERT INTO $auxTableName $oldParams SELECT id AS serverId, name, color FROM $poiGroupTableName"
                    )
                    execSQL("DROP TABLE $poiGroupTableName")
                    execSQL("ALTER TABLE $auxTableName RENAME TO $poiGroupTableName")
                    execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PoiGroup_serverId` ON $poiGroupTableName (`serverId`)")
                }
            }
        }?.close()
    }

}
