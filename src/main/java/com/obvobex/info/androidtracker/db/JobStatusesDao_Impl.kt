/*
 * Implements JobStatusesDao over the JobStatus table with the shared query helpers. jobTypeIds and
 * userGroupIds are stored as strings through NullableLongListConverters, and either may be null.
 * Workflow filtering and the cancelled ids both select by the workflowRole column.
 * updateJobStatuses wraps the interface's own logic in one transaction.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.db.converters.NullableLongListConverters
import com.obvobex.info.androidtracker.jobs.entities.JobStatusEntity
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

class JobStatusesDao_Impl(private val db: RoomDatabase) : JobStatusesDao {
    private val listConverter = NullableLongListConverters()

    private val insertionAdapter = object : EntityInsertionAdapter<JobStatusEntity>(db) {
        override fun createQuery() =
            "INSERT OR ABORT INTO `JobStatus` (`id`,`name`,`color`,`workflowRole`,`index`,`jobTypeIds`,`userGroupIds`) VALUES (?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: JobStatusEntity) = entity.run {
            // A null list stays NULL in the row instead of being converted.
            SimpleSQLiteQuery.bind(statement, arrayOf(id, name, color, workflowRole, index,
                jobTypeIds?.let(listConverter::longListToString), userGroupIds?.let(listConverter::longListToString)))
        }
    }

    private fun row(c: Cursor) = JobStatusEntity(
        c.long("id"), c.string("name"), c.string("color"), c.int("workflowRole"), c.int("index"),
        listConverter.stringToLongList(c.stringOrNull("jobTypeIds")), listConverter.stringToLongList(c.stringOrNull("userGroupIds"))
    )

    /**
     * Runs the query again whenever the JobStatus table changes.
     */
    override fun allAsFlow(): Flow<List<JobStatusEntity>> = db.queryFlow(arrayOf("JobStatus"), "SELECT * FROM JobStatus", emptyList(), ::row)

    // The workflow of a status is its workflowRole column.
    override fun filteredByWorkflow(workflow: Int): List<JobStatusEntity> =
        db.queryList("SELECT * FROM JobStatus WHERE workflowRole = ?", listOf(workflow), ::row)

    override fun allAsList(): List<JobStatusEntity> = db.queryList("SELECT * FROM JobStatus", emptyList(), ::row)

    /**
     * Returns null when no row has this id.
     */
    override fun getById(id: Long): JobStatusEntity? = db.queryList("Select * from JobStatus where id = ?", listOf(id), ::row).firstOrNull()

    override fun insert(jobStatus: List<JobStatusEntity?>?): List<Long> =
        db.runInTransaction(Callable { insertionAdapter.insertAndReturnIdsList(jobStatus.orEmpty().filterNotNull()) })

    override fun deleteAll() {
        db.update("DELETE FROM JobStatus", emptyList())
    }

    /**
     * The interface's updateJobStatuses runs inside one transaction, so its writes commit together
     * or not at all.
     */
    override fun updateJobStatuses(active: List<JobStatusEntity>) = db.runInTransaction { super.updateJobStatuses(active) }

    // Cancelled statuses are those with the cancellation workflow role (2, as in lib.jobs JobStatus).
    override fun cancelledIds(): List<Int> =
        db.queryList("SELECT id FROM JobStatus WHERE workflowRole = ?", listOf(2)) { it.getInt(0) }

    override fun deleteIds(idList: List<Long?>) {
        // For example, [4, 7] gives IN (?,?). A null entry binds as NULL, which matches no id.
        db.update("DELETE FROM JobStatus WHERE id IN (${placeholders(idList.size)})", idList)
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
