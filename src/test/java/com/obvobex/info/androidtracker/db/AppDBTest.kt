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
}
