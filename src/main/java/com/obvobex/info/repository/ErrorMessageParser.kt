/*
 * Turns a JSON error body into readable text, writing each error as "error:\nname -> value" with
 * blank lines between errors. If the body is not valid JSON, the raw message is returned.
 */
package com.obvobex.info.repository

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvobex.info.repository.internal.ErrorResponse
import timber.log.Timber

class ErrorMessageParser(val gson: Gson) {

    internal fun parseJsonError(url: String, message: String?): String {
        // A null message yields an empty string.
        message ?: return ""
        return try {
            val errorResponse = gson.fromJson(message, ErrorResponse::class.java)
            val builder = StringBuilder()
            errorResponse.errors?.let {
                for (error in it) {
                    // The separator is added only between entries, so two errors give "a:\nx ->
                    // 1\n\nb:\ny -> 2".
                    if (builder.isNotEmpty()) {
                        builder.append("\n\n")
                    }
                    builder.append(error.error)
                        .append(":\n")
                        .append(error.name)
                        .append(" -> ")
                        .append(error.value)
                }
            }
            // A body without an errors list yields an empty string.
            builder.toString()
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Failed to parse error message url=$url message=$message")
            // If message can't be parsed whole message is returned
            message
        }
    }
}
