/*
 * Reads and writes job types in the JobTypeEntity table through the shared query helpers. all
 * returns library JobType objects. allAsFlow emits the entities again on each table change.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import info.obvobex.lib.jobs.models.JobType
import kotlinx.coroutines.flow.Flow

// JobTypesDao carries no Room annotations: its methods work on the JobTypeEntity table that
// AppDB_Impl creates.
class JobTypesDao_Impl(private val db: RoomDatabase) : JobTypesDao {
    private val insertionAdapter = object : EntityInsertionAdapter<JobTypeEntity>(db) {
        // OR REPLACE: a job type whose id already exists overwrites the stored row instead of
        // failing.
        override fun createQuery() = "INSERT OR REPLACE INTO `JobTypeEntity` (`id`,`name`) VALUES (?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: JobTypeEntity) =
            SimpleSQLiteQuery.bind(statement, arrayOf(entity.id, entity.name))
    }

    private fun row(c: Cursor) = JobTypeEntity(c.long("id"), c.string("name"))

    /**
     * Each row is turned into a JobType by toJobType.
     */
    override fun all(): List<JobType> = db.queryList("SELECT * FROM JobTypeEntity", emptyList(), ::row).map { it.toJobType() }

    override fun allAsFlow(): Flow<List<JobTypeEntity>> = db.queryFlow(arrayOf("JobTypeEntity"), "SELECT * FROM JobTypeEntity", emptyList(), ::row)

    override fun insert(jobTypes: List<JobTypeEntity>) = db.runInTransaction { insertionAdapter.insert(jobTypes) }

    override fun removeAll() {
        db.update("DELETE FROM JobTypeEntity", emptyList())
    }

    /**
     * The interface's removeAndInsertAll runs in one transaction, so its writes commit together or
     * not at all.
     */
    override fun removeAndInsertAll(jobTypes: List<JobTypeEntity>) = db.runInTransaction { super.removeAndInsertAll(jobTypes) }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
