/*
 * Converts Joda LocalTime to and from Gson JSON strings with one pattern, shared by serialize and
 * deserialize so that round trips agree.
 */
package com.obvobex.info.repository.internal

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat

class LocalTimeConverter(private val pattern: String = "HH:mm:ss") : JsonSerializer<LocalTime>, JsonDeserializer<LocalTime>{
  override fun serialize(src: LocalTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
    return JsonPrimitive(src.toString(pattern))
  }

  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LocalTime? {
    // asString?.isEmpty() != false is true for a null or an empty string, so "" yields null
    // instead of a parse error.
    return if(json.asString?.isEmpty() != false){
      null
    } else {
      DateTimeFormat.forPattern(pattern).parseLocalTime(json.asString)
    }
  }
}
