package info.obvobex.formslib.models

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

/**
 * A photo of a form answer: {"uri","path"}.
 */
data class ImageProps(val uri: String = "", val path: String? = null) {
    companion object {
        /** Null when json is not one ImageProps object. */
        fun parse(gson: Gson, json: String): ImageProps? = try {
            gson.fromJson(json, ImageProps::class.java)
        } catch (e: JsonParseException) {
            null
        }

        /**
         * An array of ImageProps, or a single object (a signature) as a list of one; null gives an empty list.
         * Throws JsonParseException for anything else.
         */
        fun parseArray(gson: Gson, json: String?): List<ImageProps> {
            if (json == null) return emptyList()
            val element = JsonParser.parseString(json)
            return when {
                element.isJsonArray -> element.asJsonArray.map { gson.fromJson(it, ImageProps::class.java) }
                element.isJsonObject -> listOf(gson.fromJson(element, ImageProps::class.java))
                else -> throw JsonParseException("Not image props: $json")
            }
        }
    }
}
