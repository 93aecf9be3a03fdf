/*
 * Room access for FormPictureInfo rows, looked up by response, question and repetition.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FormPictureInfoDao {
    /**
     * Returns the new row id.
     */
    @Insert
    fun insert(pictureInfo: FormPictureInfo):Long

    /**
     * The entity declares no unique index on these columns, so several rows may match; Room
     * returns the first.
     */
    @Query("select * from FormPictureInfo where formResponseId = :formResponseId and " +
            "questionId = :questionId and repetition = :repetition")
    fun get(formResponseId: Long, questionId:Long, repetition:Int):FormPictureInfo

    /**
     * Room matches the row by its primary key id.
     */
    @Delete
    fun delete(formPictureInfo: FormPictureInfo)

}
