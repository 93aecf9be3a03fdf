/*
 * Room access to the userStatus table: Flow and list reads, single-row writes that return the row
 * id or affected count, and a bulk insertAll that replaces rows with matching keys.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obvobex.info.androidtracker.models.UserStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface UserStatusDao {

    /**
     * The Flow emits null while no row has that id and emits again whenever the table changes.
     */
    @Query("SELECT * FROM userStatus WHERE id = :id")
    fun findById(id: Long): Flow<UserStatus?>

    @Insert
    suspend fun insert(userStatus: UserStatus): Long

    @Update
    suspend fun update(userStatus: UserStatus): Int

    @Delete
    suspend fun delete(userStatus: UserStatus): Int

    @Query("DELETE FROM userStatus")
    suspend fun clear(): Int

    @Delete
    suspend fun deleteAll(userStatuses: List<UserStatus>): Int

    @Query("SELECT * FROM userStatus")
    fun allAsFlow(): Flow<List<UserStatus>>

    /**
     * Blocking read; Room rejects it on the main thread unless the database allows main-thread
     * queries.
     */
    @Query("SELECT * FROM userStatus")
    fun allAsList(): List<UserStatus>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(userStatuses: List<UserStatus>)
}
