/*
 * Room access to PoiImage rows: inserts and updates replace conflicting rows, reads select by
 * local ID, local POI ID or unsynced status, and deletes clear one POI's images or the whole
 * table.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface PoiImageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(poiImage: PoiImage): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(poiImages: List<PoiImage>): List<Long>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(poiImage: PoiImage)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAll(poiImages: List<PoiImage>)

    @Query(
        "SELECT * FROM poiimage WHERE localPoiId=:localPoiId"
    )
    fun getPoiImagesByLocalPoiId(localPoiId: Long): List<PoiImage>

    @Query("SELECT * FROM poiimage WHERE localId=:localId")
    fun getPoiImageByLocalId(localId: Long): PoiImage

    /**
     * Compares the stored status text with 'SYNCED', so this matches only if SyncStatus is
     * persisted by its name.
     */
    @Query("SELECT * FROM poiimage WHERE status!='SYNCED'")
    fun getPoiImagesNotSynced(): List<PoiImage>

    /**
     * The poiId argument is matched against localPoiId; SQLite column names are case-insensitive,
     * so localPoiID resolves to that column.
     */
    @Query("SELECT count(1) FROM poiimage WHERE localPoiID=:poiId")
    fun count(poiId: Long): Int

    @Query("DELETE FROM poiimage WHERE localPoiID=:localPoiId")
    fun deleteAll(localPoiId: Long)

    @Query("DELETE FROM poiimage")
    fun deleteAll()
}
