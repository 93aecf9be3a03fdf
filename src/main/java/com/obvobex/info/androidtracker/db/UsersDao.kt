/*
 * Room access to the users table, with a transactional full replace plus lookups by id and
 * whole-table reads as a list, Flow or LiveData.
 */
package com.obvobex.info.androidtracker.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface UsersDao {

    /**
     * deleteAll and insert run in one transaction, so a failed insert rolls the delete back;
     * afterwards only users in the new list remain.
     */
    @Transaction
    fun deleteAndInsert(users: List<UserEntity>) {
        deleteAll()
        insert(users)
    }

    @Query("DELETE FROM users")
    fun deleteAll()

    /**
     * With REPLACE, a duplicate id, within the list or against the table, keeps the last row
     * written; returns the row ids in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(users: List<UserEntity>): List<Long>

    /**
     * Returns null when no user has that id.
     */
    @Query("SELECT * FROM users WHERE id = :id")
    fun getById(id: Long): UserEntity?

    @Query("SELECT * FROM users WHERE id IN (:ids)")
    fun getByIds(ids: List<Long>): List<UserEntity>

    @Query("SELECT * FROM users WHERE id = :id")
    fun getByIdAsLiveData(id: Long): LiveData<UserEntity?>

    /**
     * Blocking read of the whole table; Room rejects it on the main thread unless main-thread
     * queries are allowed.
     */
    @Query("SELECT * FROM users")
    fun getAllAsList(): List<UserEntity>

    @Query("SELECT * FROM users")
    fun getAllAsFlow(): Flow<List<UserEntity>>
}
