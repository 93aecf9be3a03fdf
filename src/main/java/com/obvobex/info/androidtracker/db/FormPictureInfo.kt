/*
 * Room table linking a form response, question and repetition to a history event id.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class FormPictureInfo(
    @PrimaryKey(autoGenerate = true)val id:Long,
    val formResponseId: Long,
    val questionId: Long,
    val repetition: Int,
    val historyEventId:Long
)
