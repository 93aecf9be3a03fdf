package com.obvobex.info.androidtracker.db

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDBTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aFreshDatabaseOpensAtVersion38() {
        assertEquals(38, AppDB.getInstance(context).openHelper.writableDatabase.version)
    }

    /** A version 35 file (the v38 tables less the columns of the three given migrations) upgrades and passes Room's check. */
    @Test
    fun version35MigratesTo38() {
        Room.databaseBuilder(context, AppDB::class.java, "old.db").build().apply {
            openHelper.writableDatabase.apply {
                execSQL("ALTER TABLE JobStatus DROP COLUMN jobTypeIds")
                execSQL("ALTER TABLE JobStatus DROP COLUMN userGroupIds")
                execSQL("ALTER TABLE Poi DROP COLUMN useAsAddress")
                version = 35
            }
            close()
        }
        val db = Room.databaseBuilder(context, AppDB::class.java, "old.db").addMigrations(*AppDB.migrations(context)).build()
        assertEquals(38, db.openHelper.writableDatabase.version)
        db.query("SELECT jobTypeIds, userGroupIds FROM JobStatus", null).close()
    }

    /** The data log reads the traffic after its start time; an item exactly at that time is left out. */
    @Test
    fun dataConsumptionFromATimestampLeavesOutTheItemAtIt() {
        val dao = Room.inMemoryDatabaseBuilder(context, AppDB::class.java).allowMainThreadQueries().build().dataConsumptionDao()
        dao.insert(DataConsumptionItem(0, "jobs", "", true, 100, 1_000))
        dao.insert(DataConsumptionItem(0, "pois", "", true, 50, 2_000))
        assertEquals(listOf("pois"), dao.allFromTimestamp(1_000).map { it.endpoint })
    }
}
