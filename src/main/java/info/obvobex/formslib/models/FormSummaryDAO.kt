package info.obvobex.formslib.models

import java.io.Serializable

/**
 * A form as listed (no definition): local id, server id, title, and the POIs and POI groups it is limited to.
 */
class FormSummaryDAO(
    val id: Long,
    val serverID: Long,
    val title: String,
    val description: String
) : Serializable {
    var poiIds: List<Long>? = null
    var poiGroupIds: List<Long>? = null

    constructor(
        id: Long,
        serverID: Long,
        title: String,
        poiIds: List<Long>?,
        description: String,
        poiGroupIds: List<Long>?
    ) : this(id, serverID, title, description) {
        this.poiIds = poiIds
        this.poiGroupIds = poiGroupIds
    }
}
