/*
 * Holds a schema's optional list of required names and its property definitions by name.
 */
package info.obvobex.lib.jobs.models

data class JobsJsonSchema(
    val required: List<String>?,
    val properties: Map<String, JobJsonSchemaItem>
)
