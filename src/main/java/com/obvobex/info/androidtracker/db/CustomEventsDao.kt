/*
 * Room DAO that inserts pending custom events, returning the new row id, and reads one by id.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface CustomEventsDao {

    @Insert
    fun insert(event: CustomEventEntity): Long

    @Query("SELECT * FROM PendingCustomEvent WHERE id = :id")
    fun getById(id: Long): CustomEventEntity
}
