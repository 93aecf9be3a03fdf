/*
 * Records which photo and signature answers a stored form response holds, tying each one to a new
 * history event. insertPicturesInfoAndEvents reads the response JSON through getPhotosInfo, adds
 * the event first and then stores a picture row carrying that event's id. Lookups and deletes go
 * straight to the DAO.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.models.TrackerEvent

import info.obvobex.formslib.models.PhotoQuestionInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FormPictureInfoRepository(
    private val formsDB: FormsDB,
    private val historyEventRepository: HistoryEventRepository,
    private val formPictureInfoDao: FormPictureInfoDao
) {

    /**
     * Runs the DAO insert on the IO dispatcher and returns its result; the row links the response,
     * question id, repetition and event.
     */
    private suspend fun insertPhotoWithEvent(photoInfo: PhotoQuestionInfo, formResponseId: Long, eventId: Long): Long =
        withContext(Dispatchers.IO) {
            val pictureInfo = FormPictureInfo(0L, formResponseId, photoInfo.id, photoInfo.repetition, eventId)
            formPictureInfoDao.insert(pictureInfo)
        }

    fun getPictureInfo(formResponseId: Long, questionId: Long, repetition: Int) =
        formPictureInfoDao.get(formResponseId, questionId, repetition)

    //inserts the picture info thus the display in the internal gallery and the event
    suspend fun insertPicturesInfoAndEvents(formDbId: Long, formTitle: String?) {
        // A missing response or response text skips everything. Entries of other types, such as
        // vehicle_damage, get neither an event nor a row.
        formsDB.getFormResponse(formDbId)?.response?.getPhotosInfo()?.forEach { info ->
            if (info.type == "takepicture") {
                //add the form_photo event
                val event = TrackerEvent(TrackerEvent.Type.FORM_PHOTO, formTitle)
                // The event is added first because its returned id is stored in the picture row.
                historyEventRepository.addEvent(event).let { insertedEventId ->
                    //insert to the form_picture_info table
                    insertPhotoWithEvent(info, formDbId, insertedEventId)
                }
            } else if (info.type == "signature") {
                //add the form_signature event
                val event = TrackerEvent(TrackerEvent.Type.FORM_SIGNATURE, formTitle)
                historyEventRepository.addEvent(event).let { insertedEventId ->
                    //insert to the form_picture_info table
                    insertPhotoWithEvent(info, formDbId, insertedEventId)
                }
            }
        }
    }

    fun delete(formPictureInfo: FormPictureInfo) {
        formPictureInfoDao.delete(formPictureInfo)
    }
}
