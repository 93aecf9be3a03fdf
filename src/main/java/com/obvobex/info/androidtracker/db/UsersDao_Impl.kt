/*
 * Keeps the UserEntity table, whose rows are keyed by id and carry groupIds as text written by
 * NullableLongListConverters. Inserts replace a row that has the same id. Reads come back as
 * lists, as LiveData or as a Flow, each built by row() from a cursor.
 */
package com.obvobex.info.androidtracker.db

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.obvobex.info.androidtracker.db.converters.NullableLongListConverters
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

class UsersDao_Impl(private val db: RoomDatabase) : UsersDao {
    /**
     * Used in both directions: to write groupIds as a string on insert, and to read them back in
     * row().
     */
    private val listConverter = NullableLongListConverters()

    private val insertionAdapter = object : EntityInsertionAdapter<UserEntity>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `UserEntity` (`id`,`name`,`username`,`email`,`pictureUrl`,`phone`,`mobile`,`groupIds`) VALUES (?,?,?,?,?,?,?,?)"

        // A null groupIds list is bound as NULL rather than passed to the converter.
        override fun bind(statement: SupportSQLiteStatement, entity: UserEntity) = entity.run {
            SimpleSQLiteQuery.bind(statement, arrayOf(id, name, username, email, pictureUrl, phone, mobile, groupIds?.let(listConverter::longListToString)))
        }
    }

    /**
     * The groupIds text is handed to the converter even when the column is NULL.
     */
    private fun row(c: Cursor) = UserEntity(
        c.long("id"), c.stringOrNull("name"), c.stringOrNull("username"), c.stringOrNull("email"), c.stringOrNull("pictureUrl"),
        c.stringOrNull("phone"), c.stringOrNull("mobile"), listConverter.stringToLongList(c.stringOrNull("groupIds"))
    )

    /**
     * Runs the interface's default deleteAndInsert inside one transaction, so its writes commit
     * together or roll back together.
     */
    override fun deleteAndInsert(users: List<UserEntity>) = db.runInTransaction { super.deleteAndInsert(users) }

    override fun deleteAll() {
        db.update("DELETE FROM UserEntity", emptyList())
    }

    /**
     * The returned ids follow the order of the input list.
     */
    override fun insert(users: List<UserEntity>): List<Long> = db.runInTransaction(Callable { insertionAdapter.insertAndReturnIdsList(users) })

    override fun getById(id: Long): UserEntity? = db.queryList("SELECT * FROM UserEntity WHERE id = ?", listOf(id), ::row).firstOrNull()

    /**
     * placeholders(ids.size) makes one ? per id, and the ids are bound in list order, e.g. three
     * ids give "IN (?,?,?)".
     */
    override fun getByIds(ids: List<Long>): List<UserEntity> =
        db.queryList("SELECT * FROM UserEntity WHERE id IN (${placeholders(ids.size)})", ids, ::row)

    /**
     * The LiveData runs this query again when UserEntity changes; false means the query runs
     * outside a transaction.
     */
    override fun getByIdAsLiveData(id: Long): LiveData<UserEntity?> = db.invalidationTracker.createLiveData(arrayOf("UserEntity"), false) {
        db.queryList("SELECT * FROM UserEntity WHERE id = ?", listOf(id), ::row).firstOrNull()
    }

    override fun getAllAsList(): List<UserEntity> = db.queryList("SELECT * FROM UserEntity", emptyList(), ::row)

    override fun getAllAsFlow(): Flow<List<UserEntity>> = db.queryFlow(arrayOf("UserEntity"), "SELECT * FROM UserEntity", emptyList(), ::row)

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
