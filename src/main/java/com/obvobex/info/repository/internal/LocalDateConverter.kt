/*
 * Gson adapter that writes a Joda LocalDate as text in the given pattern and parses such text
 * back, so a JSON date field maps to LocalDate.
 */
package com.obvobex.info.repository.internal

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * One pattern serves both directions, as in [LocalTimeConverter]: 5 March 2024 writes "2024-03-05" and reads back.
 */
class LocalDateConverter(private val pattern: String = "yyyy-MM-dd") : JsonSerializer<LocalDate>, JsonDeserializer<LocalDate>{
  override fun serialize(src: LocalDate, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
    return JsonPrimitive(src.toString(pattern))
  }

  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LocalDate? {
    // The "!= false" check is true both when asString gives null and when it gives "", so either
    // becomes a null date instead of reaching the parser.
    return if(json.asString?.isEmpty() != false){
      null
    } else {
      // A formatter is built from pattern on each call; text that does not match the pattern makes
      // parseLocalDate throw IllegalArgumentException.
      DateTimeFormat.forPattern(pattern).parseLocalDate(json.asString)
    }
  }
}
