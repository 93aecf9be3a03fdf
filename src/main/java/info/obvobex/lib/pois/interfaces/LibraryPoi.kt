package info.obvobex.lib.pois.interfaces

/**
 * A POI as the other libraries refer to it.
 */
interface LibraryPoi {
    val localId: Long
    val serverId: Long?
    val name: String
    val localGroupId: Long?
    val serverGroupId: Long?
}
