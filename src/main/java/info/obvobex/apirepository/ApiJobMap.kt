package info.obvobex.apirepository

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import info.obvobex.apirepository.model.ApiJob

/**
 * The form body of a job create or update: each set field under its JSON name, lists and maps as JSON.
 * An update leaves out the id, which the endpoint carries, and the fields the server owns.
 */
fun ApiJob.toMap(isUpdate: Boolean = false): Map<String, String> {
    val values = mutableMapOf<String, String>()
    for (field in ApiJob::class.java.declaredFields) {
        val name = field.getAnnotation(SerializedName::class.java)?.value ?: continue
        if (isUpdate && name in SERVER_FIELDS) continue
        field.isAccessible = true
        val value = field.get(this) ?: continue
        values[name] = if (value is String || value is Number) value.toString() else GSON.toJson(value)
    }
    return values
}

private val SERVER_FIELDS = setOf("id", "client_id", "creation_date", "created_by")
private val GSON = Gson()
