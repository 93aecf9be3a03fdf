/*
 * Holds a filled-in survey response and its optional event, job and POI links, which default to
 * -1.
 */
package com.obvobex.info.androidtracker.models

class CompletedForm(var id : Long = 0, var surveyID : Long = 0, var name: String, var timestamp : Long = 0, var response: String,
                    var eventId: Long = -1, val guid: String = "", val jobId: Long = -1, val jobLocalId : Long = -1,
                    val poiId : Long = -1, val poiLocalId : Long = -1)
