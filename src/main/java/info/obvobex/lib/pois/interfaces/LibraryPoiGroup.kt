package info.obvobex.lib.pois.interfaces

/**
 * A POI group as the other libraries refer to it.
 */
interface LibraryPoiGroup {
    val color: String
}
