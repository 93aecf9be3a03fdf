package info.obvobex.lib.pois

/**
 * [asAddress] is the useAsAddress value a new POI starts with.
 */
data class PoiConfig(val asAddress: Boolean)
