/*
 * Immutable value holding a record id, question id, index, timestamp and optional name, uri, path
 * and repetition.
 */
package com.obvobex.info.androidtracker.db

data class FilledPictureResponseLocator(
    val id:Long,
    val questionId:Long,
    val index:Int,
    val timestamp:Long,
    val name:String?,
    val uri:String?,
    val path:String?,
    val repetition :Int?
)
