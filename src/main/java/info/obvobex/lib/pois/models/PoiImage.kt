package info.obvobex.lib.pois.models

/**
 * A photo of a POI: [uri] is a local content/file uri or the server's url. localId 0 marks an
 * image not stored yet.
 */
class PoiImage(
    val localId: Long = 0L,
    serverId: Long? = null,
    val uri: String,
    val localPoiId: Long = 0L,
    val poiId: Long = 0L,
    val isRemoved: Boolean = false
) {
    val serverID: Long? = serverId
}
