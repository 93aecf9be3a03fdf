/*
 * Caches the POI custom-fields JSON schema in SharedPreferences as a Gson string and loads it from
 * the server. The poisJsonSchema property reads and writes that cache. fetchPoisJsonSchema asks
 * the HTTP client for the schema and turns every failure into null. getCachedPoisJsonSchema
 * fetches only when the cache is empty or unreadable, while updatePoisJsonSchema always fetches
 * but overwrites the cache only on success.
 */
package com.obvobex.info.androidtracker.poi

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obvobex.info.repository.HttpClient
import info.obvobex.lib.pois.models.PoiJsonSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class PoisJsonSchemaRepository(
        private val preferences: SharedPreferences,
        private val httpClient: HttpClient,
        private val gson: Gson
):
        info.obvobex.lib.pois.data.PoisJsonSchemaRepository {

    companion object {
        private const val ENDPOINT = "/api/poi"
        private const val CUSTOM_FIELDS_SCHEMA = "custom-fields-schema"
        private const val PREF_POIS_JSON_SCHEMA = "tracker.prefs.pois_json_schema"
    }

    var poisJsonSchema: PoiJsonSchema?
        get() = preferences.getString(PREF_POIS_JSON_SCHEMA, null)?.let {
            try { gson.fromJson(it, PoiJsonSchema::class.java) }
            catch(e: JsonParseException) { null }
        }
        set(value) {
            preferences
                    .edit()
                    .putString(PREF_POIS_JSON_SCHEMA, gson.toJson(value))
                    .apply()
        }

    override suspend fun fetchPoisJsonSchema(): PoiJsonSchema? {
        // Network, JSON and Gson errors all end in the catch below, so callers only ever see a
        // schema or null.
        return try {
            JSONObject(
                    httpClient.getWithLoginRetry(
                            ENDPOINT,
                            CUSTOM_FIELDS_SCHEMA,
                            true
                    )
            ).run {
                // The response must hold "success" true and a "data" object; getJSONObject throws
                // if "data" is missing, which also gives null.
                if (optBoolean("success")) {
                    gson.fromJson(
                            getJSONObject("data").toString(),
                            PoiJsonSchema::class.java
                    )
                } else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getCachedPoisJsonSchema(): PoiJsonSchema? {
        // The preference read and the possible network fetch both run off the caller's thread.
        return withContext(Dispatchers.IO) {
            // On a cache miss the fetch result is stored even when it is null, and the next line
            // re-reads it from preferences for the return value.
            poisJsonSchema ?: fetchPoisJsonSchema().also { poisJsonSchema = it }
            poisJsonSchema
        }
    }

    suspend fun updatePoisJsonSchema() {
        // A failed fetch keeps any cached schema.
        fetchPoisJsonSchema()?.let { poisJsonSchema = it }
    }

}
