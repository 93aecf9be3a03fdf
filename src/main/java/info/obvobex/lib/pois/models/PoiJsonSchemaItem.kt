package info.obvobex.lib.pois.models

/**
 * [type] is the JSON schema type of a custom field: "string", "number", "integer" or "boolean".
 */
class PoiJsonSchemaItem(val type: String, val maxLength: Int?)
