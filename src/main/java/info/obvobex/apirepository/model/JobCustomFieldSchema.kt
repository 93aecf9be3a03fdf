package info.obvobex.apirepository.model

/**
 * The JSON schema of the jobs' custom fields: the required names and each property's schema.
 */
class JobCustomFieldSchema(
    val required: List<String>? = null,
    val properties: Map<String, Any?>? = null
) {
    companion object {
        fun emptyInstance() = JobCustomFieldSchema()
    }
}
