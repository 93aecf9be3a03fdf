/*
 * Stores forms in progress in the PendingForm table. Insert, update and delete go through Room
 * adapters inside transactions. Reads go through list, which adds a clause to SELECT * and maps
 * each row to a PendingForm. values sets one column order that both the insert and the update
 * bind, so the SQL of both adapters must list columns in that order.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.models.PendingForm
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

class PendingFormDao_Impl(private val db: RoomDatabase) : PendingFormDao {
    /**
     * The order must match the column lists of the insert and update queries. completed and
     * readyToSend are Booleans, which are bound as 1 or 0.
     */
    private fun values(f: PendingForm) = arrayOf<Any?>(
        f.id, f.responseId, f.formId, f.formTitle, f.currentPage, f.responses, f.localJobId, f.customEventGUID, f.timestamp,
        f.completed, f.readyToSend
    )

    private val insertionAdapter = object : EntityInsertionAdapter<PendingForm>(db) {
        override fun createQuery() =
            "INSERT OR ABORT INTO `PendingForm` (`id`,`responseId`,`formId`,`formTitle`,`currentPage`,`responses`,`localJobId`,`customEventGUID`,`timestamp`,`completed`,`readyToSend`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: PendingForm) = SimpleSQLiteQuery.bind(statement, values(entity))
    }

    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<PendingForm>(db) {
        override fun createQuery() =
            "UPDATE OR ABORT `PendingForm` SET `id` = ?,`responseId` = ?,`formId` = ?,`formTitle` = ?,`currentPage` = ?,`responses` = ?,`localJobId` = ?,`customEventGUID` = ?,`timestamp` = ?,`completed` = ?,`readyToSend` = ? WHERE `id` = ?"

        // The id is bound twice: once among the SET values, and once more at the end for the WHERE
        // clause. That makes 11 values plus the id for the 12 placeholders.
        override fun bind(statement: SupportSQLiteStatement, entity: PendingForm) = SimpleSQLiteQuery.bind(statement, values(entity) + entity.id)
    }

    private val deletionAdapter = object : EntityDeletionOrUpdateAdapter<PendingForm>(db) {
        override fun createQuery() = "DELETE FROM `PendingForm` WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: PendingForm) = SimpleSQLiteQuery.bind(statement, arrayOf(entity.id))
    }

    /**
     * localJobId and customEventGUID may be null. Any nonzero completed or readyToSend reads as
     * true.
     */
    private fun row(c: Cursor) = PendingForm(
        c.long("id"), c.long("responseId"), c.long("formId"), c.string("formTitle"), c.int("currentPage"), c.string("responses"),
        c.longOrNull("localJobId"), c.stringOrNull("customEventGUID"), c.long("timestamp"), c.int("completed") != 0, c.int("readyToSend") != 0
    )

    /**
     * where is put into the SQL text as given. The callers here pass fixed clauses, and every
     * value goes in args as a bound parameter. An empty clause returns all rows.
     */
    private fun list(where: String, args: List<Any?>) = db.queryList("SELECT * FROM PendingForm $where", args, ::row)

    override fun getAll(): List<PendingForm> = list("", emptyList())

    /**
     * Forms with a null localJobId never match, because NULL = ? is not true.
     */
    override fun getAllFromJob(jobId: Long): List<PendingForm> = list("WHERE localJobId = ?", listOf(jobId))

    override fun getFromJobNotCompleted(localJobId: Long): List<PendingForm> =
        list("WHERE localJobId = ? AND completed = 0", listOf(localJobId))

    override fun getAllFromJobAsFlow(jobId: Long): Flow<List<PendingForm>> =
        db.queryFlow(arrayOf("PendingForm"), "SELECT * FROM PendingForm WHERE localJobId = ?", listOf(jobId), ::row)

    override fun getSinglePendingFormFromJob(localJobId: Long, formId: Long): PendingForm? =
        list("WHERE localJobId = ? AND formId = ? LIMIT 1", listOf(localJobId, formId)).firstOrNull()

    override fun getSinglePendingFormFromJobNotCompleted(localJobId: Long, formId: Long): PendingForm? =
        list("WHERE localJobId = ? AND formId = ? AND completed = 0 LIMIT 1", listOf(localJobId, formId)).firstOrNull()

    /**
     * Matches forms stored with completed 1, the value that insert binds for true.
     */
    override fun getAllCompleted(): List<PendingForm> = list("WHERE completed = 1", emptyList())

    override fun getAllCompletedFromTimestamp(fromTimestamp: Long): List<PendingForm> =
        list("WHERE timestamp < ? AND completed = 1", listOf(fromTimestamp))

    /**
     * Returns null when no form has this id.
     */
    override fun getById(id: Long): PendingForm? = list("WHERE id = ? LIMIT 1", listOf(id)).firstOrNull()

    override fun insert(pendingForm: PendingForm): Long = db.runInTransaction(Callable { insertionAdapter.insertAndReturnId(pendingForm) })

    override fun update(pendingForm: PendingForm) {
        // The stored row is matched by id. If no row has that id, nothing changes and no error is
        // raised.
        db.runInTransaction { updateAdapter.handle(pendingForm) }
    }

    override fun delete(pendingForm: PendingForm) {
        db.runInTransaction { deletionAdapter.handle(pendingForm) }
    }

    override fun deleteCompletedForJob(jobLocalId: Long, surveyID: Long) {
        // Only completed forms for this job and form id are removed. Unfinished ones stay.
        db.update("DELETE FROM PendingForm WHERE localJobId = ? AND formId = ? AND completed = 1", listOf(jobLocalId, surveyID))
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
