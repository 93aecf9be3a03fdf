package info.obvobex.lib.pois.models

/**
 * The JSON schema of the POIs' custom fields, as the server sends it: one item per field name.
 */
class PoiJsonSchema(val properties: Map<String, PoiJsonSchemaItem>)
