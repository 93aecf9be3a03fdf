package info.obvobex.lib.pois.data

import info.obvobex.lib.pois.models.PoiJsonSchema

/**
 * Source of the schema of the POIs' custom fields; null when it cannot be had.
 */
interface PoisJsonSchemaRepository {
    suspend fun fetchPoisJsonSchema(): PoiJsonSchema?
}
