/*
 * Implements CustomEventReasonsDao over the CustomEventReasonEntity table with the shared query
 * helpers. The poiIds and requiredFormIds lists are stored as strings through
 * CustomEventConverters. Writes run in transactions. allAsFlow runs its query again on each table
 * change, so inserts and deletes reach observers.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.db.converters.CustomEventConverters
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

class CustomEventReasonsDao_Impl(private val db: RoomDatabase) : CustomEventReasonsDao {
    private val listConverter = CustomEventConverters()

    private val insertionAdapter = object : EntityInsertionAdapter<CustomEventReasonEntity>(db) {
        override fun createQuery() =
            "INSERT OR ABORT INTO `CustomEventReasonEntity` (`id`,`name`,`description`,`iconId`,`iconColor`,`poiIds`,`requiredFormIds`,`requirePhoto`,`requireSignature`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: CustomEventReasonEntity) = entity.run {
            // SimpleSQLiteQuery binds the two Boolean flags as 1 or 0.
            SimpleSQLiteQuery.bind(statement, arrayOf(id, name, description, iconId, iconColor, listConverter.intListToString(poiIds),
                listConverter.intListToString(requiredFormIds), requirePhoto, requireSignature))
        }
    }

    private fun row(c: Cursor) = CustomEventReasonEntity(
        c.int("id"), c.string("name"), c.string("description"), c.int("iconId"), c.string("iconColor"),
        listConverter.stringToIntList(c.stringOrNull("poiIds")), listConverter.stringToIntList(c.string("requiredFormIds")).orEmpty(),
        c.int("requirePhoto") != 0, c.int("requireSignature") != 0
    )

    override fun insert(customEvent: CustomEventReasonEntity): Long =
        db.runInTransaction(Callable { insertionAdapter.insertAndReturnId(customEvent) })

    /**
     * One transaction for the list: if any row aborts, none stay inserted.
     */
    override fun insert(customEvents: List<CustomEventReasonEntity>) = db.runInTransaction { insertionAdapter.insert(customEvents) }

    /**
     * Runs the interface's own deleteAndInsert inside one transaction, so all of its writes commit
     * or roll back together.
     */
    override fun deleteAndInsert(customEvents: List<CustomEventReasonEntity>) = db.runInTransaction { super.deleteAndInsert(customEvents) }

    override fun allAsFlow(): Flow<List<CustomEventReasonEntity>> =
        db.queryFlow(arrayOf("CustomEventReasonEntity"), "SELECT * FROM CustomEventReasonEntity", emptyList(), ::row)

    override fun deleteAll() {
        db.update("DELETE FROM CustomEventReasonEntity", emptyList())
    }

    override fun getById(id: Int): CustomEventReasonEntity? =
        db.queryList("SELECT * FROM CustomEventReasonEntity WHERE id = ?", listOf(id), ::row).firstOrNull()

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
