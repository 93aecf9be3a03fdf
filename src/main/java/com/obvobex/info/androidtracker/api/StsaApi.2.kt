package com.obvobex.info.androidtracker.api

import android.content.ContentValues
import android.content.Context
import com.google.gson.Gson
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.library.Poi
import info.obvobex.lib.pois.models.PoiJsonSchemaItem
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Builds the fields sent for a POI; optional values are left out when null or empty, except
 * corners and remote_id.
 */
fun Poi.apiValues(jsonSchema: Map<String,PoiJsonSchemaItem>?) = ContentValues().apply {
    // 7 decimal digits
    var x: String = "%.7f".format(this@apiValues.longitude)
    x = x.replace(",", ".") //some locales use other decimal separators, this is just to be sure
    var y: String = "%.7f".format(this@apiValues.latitude)
    y = y.replace(",", ".") //some locales use other decimal separators, this is just to be sure

    put("type", this@apiValues.type)
    put("name", this@apiValues.name)
    if (this@apiValues.useAsAddress != null) {
        // Null leaves the key out entirely; otherwise sent as 1 or 0.
        put("use_as_address", if (this@apiValues.useAsAddress == true) 1 else 0)
    }
    put("radius", this@apiValues.radius)
    put("is_round", this@apiValues.isRound())
    // Caps coordinates at 15 characters; -123.1234567 is 12, so only an unusually long integer
    // part is cut.
    if (x.length > 15) {
        x = x.substring(0, 15)
    }
    put("x", x)
    if (y.length > 15) {
        y = y.substring(0, 15)
    }
    put("y", y)
    if (!this@apiValues.contact.isNullOrEmpty()) {
        put("contact", this@apiValues.contact)
    }
    if (this@apiValues.serverGroupId != null) {
        put("group_id", this@apiValues.serverGroupId)
    }

    // The key is always present, so an empty string stands in for no corners.
    if (this@apiValues.corners.isNotEmpty()) {
        put("corners", this@apiValues.corners)
    } else {
        put("corners", "")
    }

    if (this@apiValues.remoteId.isNullOrEmpty()) {
        put("remote_id", "")
    } else {
        put("remote_id", this@apiValues.remoteId)
    }

    val customFieldsStr = apiCustomFieldsStr(jsonSchema, JSONObject(Gson().toJson(this@apiValues.customFields)))
    // An empty JSON object still counts as non-empty and is sent.
    if(!customFieldsStr.isNullOrEmpty()) put("custom_fields", customFieldsStr)

}

/**
 * Returns null when the schema is null or empty or there are no custom fields.
 */
fun apiCustomFieldsStr(jsonSchema: Map<String,PoiJsonSchemaItem>?, customFields: JSONObject?) : String? {
    if(jsonSchema != null && jsonSchema.isNotEmpty() && customFields != null) {
        val resultObj = JSONObject()
        for (key in customFields.keys()) {

            // fields not present in the schema are ignored
            val field = jsonSchema[key]
            if(field != null) {
                val value = customFields.get(key).toString()
                if(value.isBlank()) {
                    // org.json removes a key when put with null, so blank values are omitted.
                    resultObj.put(key, null)
                } else {
                    try {
                        when (field.type) {
                            "number" -> resultObj.put(key, value.toDouble())
                            "boolean" -> resultObj.put(key, value.toBoolean())
                            "integer" -> resultObj.put(key, value.toInt())
                            // string
                            else -> resultObj.put(key, value)
                        }
                    } catch (e: NumberFormatException) {
                        // The field is skipped and the rest are still converted.
                        Log.e("POI_CUSTOM_FIELDS could not cast value: $value from $key to number. "+e.message)
                    }
                }
            }
        }
        return resultObj.toString()
    } else {
        return null
    }
}

/**
 * Falls back to the unencoded text if UTF-8 is unavailable.
 */
internal fun String.urlEncode(): String {
    return try {
        URLEncoder.encode(this, "UTF-8")
    } catch (exception: UnsupportedEncodingException) {
        this
    }
}

internal fun userAgent(context: Context): String {
    return "android-${context.getString(R.string.app_code_name)}-7.1.1"
}

/**
 * Null values become the text "null".
 */
fun ContentValues.toMap(): Map<String, String> {
    return this.valueSet().map { it.key to it.value.toString() }.toMap()
}
