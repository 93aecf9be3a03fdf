/*
 * Holds one form response in progress, with its current page and its responses; completed and
 * readyToSend both default to false.
 */
package com.obvobex.info.androidtracker.models

data class PendingForm(
    val id : Long,
    val responseId : Long,
    val formId : Long,
    val formTitle : String,
    val currentPage : Int,
    val responses : String,
    val localJobId : Long?,
    val customEventGUID : String?,
    val timestamp : Long,
    val completed : Boolean = false,
    val readyToSend: Boolean = false
)
