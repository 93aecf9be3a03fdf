/*
 * Turns a status event's extras text into a title, duration and colour via Gson, and back again.
 * Null, empty or non-object text never throws: the raw text becomes the title, or "Status" if it
 * is null.
 */
package com.obvobex.info.androidtracker.models

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

data class UserStatusEventExtras(
    var title: String,
    var duration: String,
    val color: String?
) {
    companion object {
        @JvmStatic
        fun fromExtrasString(extras: String?): UserStatusEventExtras {
            return try {
                Gson().fromJson(extras, UserStatusEventExtras::class.java)
                    ?: UserStatusEventExtras(extras ?: "Status", "", null)
            } catch (e: JsonSyntaxException) {
                UserStatusEventExtras(extras ?: "Status", "", null)
            }
        }
    }

    fun toJsonStr(): String = Gson().toJson(this)
}
